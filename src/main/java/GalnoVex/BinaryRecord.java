/*
 * Encodes and decodes a record made of a header, an optional flag element and a body, wrapped
 * under tag 48. Decoding can stop early and return the offset reached when the header or body is
 * incomplete. flagRead keeps the flag check from running twice on a record.
 */
package GalnoVex;

class BinaryRecord extends Asn1Element
{
	RecordHeader header;
	Asn1Element flag;
	RecordBody body;
	private boolean flagRead;

	public BinaryRecord()
	{
		header = new RecordHeader();
		flag = new Asn1Element();
		body = new RecordBody();
		flagRead = false;

		tag = 48;
		flag.setTag(1);
	}

	@Override
	public void encode(Asn1Writer baos) throws CryptoException
	{
		Asn1Writer contentBaos = new Asn1Writer();

		header.encode(contentBaos);
		if (flag.getCheckValue())
		{
			flag.encode(contentBaos);
		}
		body.encode(contentBaos);

		contentBaos.wrap(tag);
		baos.write(contentBaos.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buffer, int offset)
	{
		offset = header.decodeAt(buffer, offset);
		if (!header.complete)
		{
			return offset;
		}

		if (!flagRead)
		{
			if (offset >= buffer.length)
			{
				return offset;
			}

			readFlag(buffer, offset);
		}

		if (flag.getCheckValue())
		{
			offset = flag.decodeAt(buffer, offset);
		}

		offset = body.decodeAt(buffer, offset);
		if (!body.complete)
		{
			return offset;
		}

		return decodeEnd(buffer, offset);
	}

	private void readFlag(byte[] buffer, int offset)
	{
		// The flag counts as present when the byte at offset equals 1, the tag the constructor
		// gave it.
		if (readByte(buffer, offset) == 1)
		{
			flag.setCheckValue(true);
		} else
		{
			flag.setCheckValue(false);
		}
		flagRead = true;
	}
}
