/*
 * DOM traversal filter that accepts nodes falling inside a selection range and skips all others.
 * It reuses one scratch range and moves its start to each node it tests.
 */
package unnamed;

import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;
import org.w3c.dom.traversal.NodeFilter;

class SelectionNodeFilter implements NodeFilter {
    final Range nodeRange;
    final Range selectionRange;
    final EditorView editor;
    SelectionNodeFilter(EditorView editor,Range nodeRange, Range selectionRange) {
        this.editor=editor;
	this.nodeRange = nodeRange;
	this.selectionRange = selectionRange;
    }
    @Override
    public short acceptNode(Node n) {
	// Moving the shared scratch range's start to the node lets its position be compared with the
	// selection boundaries below.
	nodeRange.setStart(n, 0);
        if (selectionRange.getStartContainer()==n ) return NodeFilter.FILTER_ACCEPT;
        // Accepts when the node's start is at or after the selection start and at or before the
        // selection end.
        if ((nodeRange.compareBoundaryPoints(Range.START_TO_START, selectionRange) >= 0) &&
           (nodeRange.compareBoundaryPoints(Range.END_TO_START, selectionRange) <= 0)) return NodeFilter.FILTER_ACCEPT;
        if (n==selectionRange.getStartContainer()||n==selectionRange.getEndContainer()) {
            return NodeFilter.FILTER_ACCEPT;    
        }
        // FILTER_SKIP, unlike FILTER_REJECT, still lets the traversal visit this node's children.
        return NodeFilter.FILTER_SKIP;

    }
}
