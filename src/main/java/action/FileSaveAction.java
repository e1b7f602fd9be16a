package action;

/**
 * The file action a name dialog's OK button carries out. PrefActivity's save-as dialog passes one
 * (action 4, save the settings to a file) to its DialogClickListener as the owner.
 */
public final class FileSaveAction {
    /**
     * Which file action the OK button performs; fixed when constructed.
     */
    public final int action;

    public FileSaveAction(int action) {
        this.action = action;
    }
}
