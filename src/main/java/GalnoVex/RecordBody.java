package GalnoVex;

/**
 * The OCTET STRING (tag 4) closing a BinaryRecord, as an X.509 extension's extnValue.
 */
class RecordBody extends Asn1Element
{
	public RecordBody()
	{
		tag = 4;
	}
}
