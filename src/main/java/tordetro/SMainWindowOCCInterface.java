package tordetro;

/**
 * Interface for Window Open Close Handling.
 * Open, Close, and Close event handlers should respond appropriately when 
 * a main Window out of a group of windows is opened, closing, or closed.
 *
 */
public interface SMainWindowOCCInterface extends SWindowOOCInterface
{
}
