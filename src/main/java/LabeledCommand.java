import javax.microedition.lcdui.Command;

/**
 * A Command that carries a command id and description text. getTooltip always returns null, whatever
 * tooltip is passed.
 */
final class LabeledCommand extends Command {
    private final String tooltip = null;
    private final String description;
    private final String commandId;
    public LabeledCommand(String tooltip, int commandType, int priority, String commandId, String description, String label) {
        super(label, commandType, priority);
        this.commandId = commandId;
        this.description = description;
    }

    /**
     * Leaves tooltip and description null, and passes label to Command as its label.
     */
    public LabeledCommand(String commandId, String label, int commandType, int priority) {
        this(null, commandType, priority, commandId, null, label);
    }

    public final String getTooltip() {
        return tooltip;
    }

    public final String getDescription() {
        return description;
    }

    public final String getCommandId() {
        return commandId;
    }
}
