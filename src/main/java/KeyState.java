/**
 * Key flags set by GameCanvas and read by the scenes.
 */
public final class KeyState {
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean fire;
    public boolean softLeft;
    public boolean softRight;

    /**
     * Clears every flag, so keys held in one scene do not carry into the next.
     */
    public final void reset() {
        this.up = false;
        this.down = false;
        this.left = false;
        this.right = false;
        this.fire = false;
        this.softLeft = false;
        this.softRight = false;
    }

    /**
     * Clears the flags TravelScreen polls, so one press moves the cursor one step.
     */
    public final void consume() {
        this.up = false;
        this.down = false;
    }
}
