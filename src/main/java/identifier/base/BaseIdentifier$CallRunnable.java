package identifier.base;

/**
 * Lets loadIdentifiers run on whatever thread executes this Runnable.
 */
public class BaseIdentifier$CallRunnable implements Runnable {
    public final BaseIdentifier identifier;

    public BaseIdentifier$CallRunnable(BaseIdentifier identifier) {
        this.identifier = identifier;
    }

    @Override
    public void run() {
        identifier.loadIdentifiers();
    }
}
