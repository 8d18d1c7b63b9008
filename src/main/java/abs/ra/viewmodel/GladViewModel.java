package abs.ra.viewmodel;

/**
 * State shared between a screen and the work it starts: after an upload the screen is told to go
 * back to the previous one.
 */
public class GladViewModel {

    private boolean returnToPreviousScreen;

    public void setReturnToPreviousScreen(boolean returnToPreviousScreen) {
        this.returnToPreviousScreen = returnToPreviousScreen;
    }
}
