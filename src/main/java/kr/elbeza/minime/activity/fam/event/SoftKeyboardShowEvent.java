/*
 * Carries one boolean for whether the soft keyboard is shown, read back through getResultData.
 */
package kr.elbeza.minime.activity.fam.event;

public class SoftKeyboardShowEvent {
    private final boolean show;

    public SoftKeyboardShowEvent(boolean show){
        this.show = show;
    }

    public boolean getResultData() {
        return show;
    }
}
