package GalnoVex;

/**
 * The OBJECT IDENTIFIER (tag 6) heading a BinaryRecord, as an X.509 extension's extnID.
 */
class RecordHeader extends Asn1Element
{
	public RecordHeader()
	{
		tag = 6;
	}
}
