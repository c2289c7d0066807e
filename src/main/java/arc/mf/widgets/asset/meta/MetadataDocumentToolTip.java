/*
 * Tool tip that resolves a metadata document reference and shows one of three messages. An
 * unidentified document gets a warning icon, a document without a description gets an italic
 * notice, and otherwise its description is shown, with the source appended when one was given.
 */
package arc.mf.widgets.asset.meta;

import arc.gui.image.StandardImages;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.message.IconAndMessage;
import arc.gui.jfx.widget.tip.ToolTip;
import arc.gui.jfx.widget.tip.ToolTipHandler;
import arc.gui.jfx.widget.util.TextUtil;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectResolveHandler;

import javafx.scene.text.Text;

public class MetadataDocumentToolTip implements ToolTip<Object> {

	private MetadataDocumentRef _md;
	private String _source;

	/**
	 * Created from a reference, the tip carries no source suffix.
	 */
	public MetadataDocumentToolTip(MetadataDocumentRef md) {
		_md = md;
		_source = null;
	}

	public MetadataDocumentToolTip(MetadataDocument md, String source) {
		_md = new MetadataDocumentRef(md);
		_source = source;
	}

	@Override
	public void generate(Object ctx, final ToolTipHandler th) throws Throwable {
		_md.resolve(new ObjectResolveHandler<MetadataDocument>() {
			@Override
			public void resolved(MetadataDocument md) {
				// A document without an id is treated as having no definition and gets a fixed 200
				// by 30 warning.
				if (!md.hasId()) {
					IconAndMessage im = new IconAndMessage(16, 0);
					im.setPrefHeight(30.0);
					im.setPrefWidth(200.0);
					im.setMessageHTML(StandardImages.WARNING,
							"Unknown document type.\nDefinition no longer avalable.");
					im.setFontColour(NiceColours.WHITE);
					im.setFontSize(10);
					th.setTip(im);
				} else {
					if (md.description() == null) {
						Text ml = new Text("No definition available.");
						TextUtil.setItalic(ml);
						th.setTip(ml);
					} else {
						// With description "Study" and source "x" the tip reads "Study
						// [source=x]", wrapped at 200 pixels.
						String tt = md.description();
						if (_source != null) {
							tt += " [source=" + _source + "]";
						}
						Text l = new Text(tt);
						l.setWrappingWidth(200.0);
						th.setTip(l);
					}
				}
			}
		});

	}
}
