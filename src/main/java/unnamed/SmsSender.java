package unnamed;

/**
 * Would send the activation request by premium SMS. It sends nothing: the request fails, and the
 * generator's counter says so (-1); the activation stays refused.
 */
final class SmsSender extends Thread {
    private final ActivationKeyGenerator generator;

    SmsSender(ActivationKeyGenerator generator, String number, String text) {
        this.generator = generator;
    }

    public final void run() {
        // -1 marks the request as failed for the generator. Nothing else is done on this thread.
        ActivationKeyGenerator.setCounter(generator, -1);
    }
}
