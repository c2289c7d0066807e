package arc.mf.client.util;

/**
 * What a content export did: whether the stream was consumed and the content exported.
 */
public class ContentFileExportResult {

	private boolean _consume;
	private boolean _exportedContent;

	public ContentFileExportResult() {
	}

	public boolean consume() {
		return _consume;
	}

	public void setConsume(boolean consume) {
		_consume = consume;
	}

	public boolean exportedContent() {
		return _exportedContent;
	}

	public void setExportedContent(boolean exported) {
		_exportedContent = exported;
	}

}
