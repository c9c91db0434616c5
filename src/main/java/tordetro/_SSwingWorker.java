/*
 * Exposes SwingWorker's protected publish through the public varargs method doPublish.
 */
package tordetro;

import javax.swing.SwingWorker;

abstract class _SSwingWorker<T, V> extends SwingWorker<T, V> {

  public void doPublish(V... chunks) {
  	publish(chunks);
  }

}
