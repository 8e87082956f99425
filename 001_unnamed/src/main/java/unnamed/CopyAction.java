/*
 * Swing action labelled "Copy" that forwards each trigger to the editor's copy method and does
 * nothing if built with a null editor.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CopyAction extends AbstractAction {

    private EditorView editor; 
    public CopyAction(EditorView editor) {
       super("Copy");
       this.editor = editor;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        if(editor!=null){
          editor.copy();
        }
    }
}
