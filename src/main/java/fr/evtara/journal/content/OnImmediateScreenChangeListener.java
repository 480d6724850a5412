package fr.evtara.journal.content;

/**
 * An interface to expose "screen exit"/"screen enter" state events.
 */
public interface OnImmediateScreenChangeListener
{

    /**
     * Invoked when the content enters the screen.
     */
    public void onImmediateScreenEnter();

    /**
     * Invoked when the content exits the screen.
     */
    public void onImmediateScreenExit();

}
