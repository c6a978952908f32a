/*
 * Loads one MascotCapsule texture per name, appending ".bmp", and frees them all in release; any
 * load failure drops the whole array to null, and a null name list leaves it null.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Texture;

public final class TextureBank extends Event {
   public Texture[] textures;

   public TextureBank(String[] textureFiles) {
      if(textureFiles != null) {
         try {
            this.textures = new Texture[textureFiles.length];

            for(int i = 0; i < textureFiles.length; ++i) {
               System.out.println(textureFiles[i]);
               // Names containing "spec" are loaded with the model flag false, all others as model
               // textures.
               boolean forModel = textureFiles[i].indexOf("spec") == -1;
               this.textures[i] = new Texture((new StringBuffer()).append(textureFiles[i]).append(".bmp").toString(), forModel);
            }

         } catch (Exception e) {
            e.printStackTrace();
            this.textures = null;
         }
      }
   }

   public final void release() {
      if(this.textures != null) {
         for(int i = 0; i < this.textures.length; ++i) {
            this.textures[i].dispose();
            this.textures[i] = null;
         }

         this.textures = null;
      }
   }
}
