package tordetro;

/**
 * Interface for subwindows that want to be notified about the
 * events of their main window, see {@link SSubWindowOCCHandler}.
 */

public interface SSubWindowOCCInterface extends SWindowOOCInterface
{

}
