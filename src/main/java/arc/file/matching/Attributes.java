/*
 * Carries what is known about an item, filled in through setters before the item is handed to a
 * consumer; only the encapsulation type, archive attributes and length can be read back here.
 */
package arc.file.matching;

import arc.utils.FileCheckSumGenerator;

import java.util.Date;

/**
 * What is known about an item handed to a consumer. A length below zero marks an item without
 * content (an empty folder).
 */
public class Attributes {

	private String _logicalMimeType;
	private String _encapsulationMimeType;
	private String _archiveAttributes;
	private String _sourceFilePath;
	private Date _acquisitionStartTime;
	/**
	 * Starts at -1, so an item whose length is never set counts as one without content.
	 */
	private long _length = -1;
	private FileCheckSumGenerator _checkSum;

	/**
	 * A shallow copy: both objects hold the same Date and checksum generator, so a change made to
	 * either of those shows in both; the remaining fields are numbers or strings.
	 */
	public Attributes duplicate() {
		Attributes a = new Attributes();
		a._logicalMimeType = _logicalMimeType;
		a._encapsulationMimeType = _encapsulationMimeType;
		a._archiveAttributes = _archiveAttributes;
		a._sourceFilePath = _sourceFilePath;
		a._acquisitionStartTime = _acquisitionStartTime;
		a._length = _length;
		a._checkSum = _checkSum;
		return a;
	}

	public void setLogicalMimeType(String type) {
		_logicalMimeType = type;
	}

	public String encapsulationMimeType() {
		return _encapsulationMimeType;
	}

	public void setEncapsulationMimeType(String type) {
		_encapsulationMimeType = type;
	}

	public String archiveAttributes() {
		return _archiveAttributes;
	}

	public void setArchiveAttributes(String attributes) {
		_archiveAttributes = attributes;
	}

	public void setSourceFilePath(String path) {
		_sourceFilePath = path;
	}

	public void setAcquisitionStartTime(Date time) {
		_acquisitionStartTime = time;
	}

	public long length() {
		return _length;
	}

	public void setLength(long length) {
		_length = length;
	}

	public void setCheckSum(FileCheckSumGenerator checkSum) {
		_checkSum = checkSum;
	}
}
