/*
 * Shows timed hint banners during play. While no banner is current, it polls its conditions every
 * half second, and when one fires it loads face or item icons and wraps that condition's text. A
 * current condition, set through setCurrent, is drawn with the prepared icons and lines once 2
 * seconds have passed since they were prepared. When its reading time runs out, the condition is
 * latched and cleared.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class HintBanner {
    private TaskCondition[] conditions;
    private TaskCondition current;
    private long startTime;
    private long elapsed;
    private String text;
    private int duration;
    private int font;
    private String[] lines;
    private byte[] iconData;
    private Image[] icons;

    public final void clear() {
        conditions = null;
        current = null;
    }

    public final void setConditions(TaskCondition[] cond) {
        this.conditions = cond;
        if (cond != null) {
            for (int i = 0; i < cond.length; ++i) {
                cond[i].setOwner(this);
            }
        }
    }

    public final void setCurrent(TaskCondition c) {
        this.current = c;
    }

    public final TaskCondition getCondition(int i) {
        return conditions[i];
    }
    /**
     * Pushes the poll counter past its 500 ms threshold, so the next update with no current banner
     * checks the conditions at once.
     */
    public final void triggerCheck() { elapsed = 501; }

    public final void update(long time, long frameTime, CarController world) {
        if (current == null) {
            elapsed += frameTime;
            if (elapsed > 500) {
                elapsed = 0;
                if (conditions == null) return;
                // Only the first condition that evaluates true is prepared in a poll, because the
                // method returns right after it.
                for (int i = 0; i < conditions.length; ++i) {
                    if (conditions[i].evaluate(time, world)) {
                        int kind = conditions[i].getVariant();
                        // Kinds from 21 up get generated face codes (24 gives 2, 23 gives 0, 21
                        // gives 3, others 1); lower kinds index ItemCatalog.images directly.
                        if (kind >= 21) {
                            boolean flag = (kind == 21);
                            int type = (kind == 24) ? 2 : ((kind == 23) ? 0 : (flag ? 3 : 1));
                            iconData = FaceSprites.generateFaceCode(true, type);
                        } else {
                            iconData = ItemCatalog.images[kind];
                        }
                        icons = FaceSprites.loadFaces(iconData);
                        font = (kind == 19) ? 3 : 1;
                        lines = TextRenderer.wrapText(
                                Engine.catalog.getString(conditions[i].getThreshold()),
                                Engine.screenWidth - 10, font,
                                FaceSprites.frameWidth + 3,
                                FaceSprites.frameHeight + 3);
                        startTime = time;
                        // Reading time scales with line count and screen width. At width 240 each
                        // line gets 2000 ms, so three lines give 3 * 2000 + 1500 = 7500 ms.
                        duration = lines.length * (int)(Engine.screenWidth * 2000.0f / 240.0f) + 1500;
                        return;
                    }
                }
            }
            return;
        }
        if (time > startTime + 2000) {
            try {
                int kind = current.getVariant();
                // The banner title is the catalog string 818 places past the condition's variant.
                text = Engine.catalog.getString(kind + 700 + 118);
                Util.drawTitledFrame(text, 0, 0, Engine.screenWidth - 1,
                        MathUtil.max(FaceSprites.frameHeight + 7 + 14, (lines.length + 2) * TextRenderer.lineHeight()),
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            FaceSprites.drawFaces(icons, 5, 10 + 7, 0);
            TextRenderer.drawIndentedLines(lines, 7, 10 + 7, font,
                    FaceSprites.frameWidth + 3,
                    FaceSprites.frameHeight + 3);
            // After the reading time the condition is latched and the banner cleared, which lets
            // polling resume.
            if (time > startTime + 2000 + (long) duration) {
                startTime = 0;
                current.latch();
                current = null;
            }
        }
    }
}
