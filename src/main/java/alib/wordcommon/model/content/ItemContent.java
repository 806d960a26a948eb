/*
 * Default flags for parsed item payloads: not vocable or bookmarkable, but expandable.
 */
package alib.wordcommon.model.content;

public abstract class ItemContent {
	public boolean vocable() {
		return false;
	}

	public boolean bookmarkable() {
		return false;
	}

	public boolean expandable() {
		return true;
	}
}
