/*
 * Runnable that scrolls the editor's component so the given rectangle becomes visible, doing
 * nothing while the component is null.
 */
package unnamed;

import java.awt.Rectangle;

class ScrollToRectTask implements Runnable {
    Rectangle rect;
  final  EditorView editor;
    ScrollToRectTask(EditorView editor,Rectangle rect) {
      this.editor=editor;
        this.rect=rect;
    }

    @Override
    public void run() {
        if(editor.component!=null){
          editor.component.scrollRectToVisible(rect);
        }
    }
}
