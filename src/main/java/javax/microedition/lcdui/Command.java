package javax.microedition.lcdui;

/**
 * A command shown on a soft key. The Display places commands in the order they were added, so
 * the type and priority do not move them.
 */
public class Command {
    private String label;

    /**
     * Type and priority are not kept; only the label is shown.
     */
    public Command(String label, int commandType, int priority) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
