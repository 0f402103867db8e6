/*
 * Checks the ASN.1 DER element classes by encoding and decoding byte strings and comparing them
 * with fixed samples and with what the JDK's key and certificate classes produce. decodeAt is fed
 * growing prefixes of one buffer, with the offset it returned last time, to show that a partial
 * element is resumed and not restarted. Encodings are also decoded again and re-encoded, so that
 * both directions agree byte for byte.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.security.*;
import java.security.interfaces.*;
import java.security.spec.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class Asn1Test
{
	static final HexFormat HEX = HexFormat.of();
	// RFC 8410 section 10.1: an Ed25519 SubjectPublicKeyInfo
	static final byte[] ED25519_SPKI = Base64.getDecoder().decode("MCowBQYDK2VwAyEAGb9ECWmEzf6FQbrBZ9w7lshQhqowtrbLDFw4rXAxZuE=");
	/**
	 * The 32 bytes after the 12-byte prefix, used throughout as the raw Ed25519 public key.
	 */
	static final byte[] ED25519_RAW = Arrays.copyOfRange(ED25519_SPKI, 12, 44);

	static Asn1Element element(int tag)
	{
		Asn1Element e = new Asn1Element();
		e.setTag(tag);
		return e;
	}

	@Test
	void decodesWholeAndGrowingBuffers()
	{
		Asn1Element shortForm = element(4);
		shortForm.decode(HEX.parseHex("0403010203"));
		assertArrayEquals(HEX.parseHex("010203"), shortForm.content);

		Asn1Element empty = element(5);
		// decodeAt returns the offset just past the element, here 2 for a tag byte and a zero
		// length.
		assertEquals(2, empty.decodeAt(HEX.parseHex("0500"), 0));
		assertTrue(empty.complete);
		assertThrows(CryptoException.class, () -> element(4).decode(HEX.parseHex("0500")));

		byte[] big = new byte[304]; // OCTET STRING, long form length 0x82 01 2C = 300
		big[0] = 4; big[1] = (byte) 0x82; big[2] = 1; big[3] = 0x2C; big[303] = 9;
		Asn1Element grown = element(4);
		int at = 0;
		// Each step pairs a buffer length with the offset expected back. With 1 or 3 bytes the
		// 4-byte header is not yet whole, so the offset stays 0. At 200 bytes the header is
		// consumed (offset 4) but only 196 of the 300 content bytes are present. At 304 all of it
		// is read.
		for (int[] step : new int[][] { { 1, 0 }, { 3, 0 }, { 200, 4 }, { 304, 304 } })
		{
			// Each call passes a longer prefix of the same buffer plus the previous offset, as a
			// reader of a growing stream would.
			at = grown.decodeAt(Arrays.copyOf(big, step[0]), at);
			assertEquals(step[1], at);
			assertEquals(step[0] == 304, grown.complete);
		}
		assertArrayEquals(Arrays.copyOfRange(big, 4, 304), grown.content);

		// Each of these three encodings must be refused by an element that expects tag 4.
		assertThrows(CryptoException.class, () -> element(4).decode(HEX.parseHex("020105")));
		assertThrows(CryptoException.class, () -> element(4).decode(HEX.parseHex("04850000000001aa")));
		assertThrows(CryptoException.class, () -> element(4).decode(HEX.parseHex("040301")));
	}

	@Test
	void bitStringRoundTrip()
	{
		// Bytes 9 to 44 are 35 bytes: the BIT STRING's three header bytes followed by the 32 key
		// bytes.
		byte[] der = Arrays.copyOfRange(ED25519_SPKI, 9, 44);
		assertArrayEquals(der, new Asn1BitString(ED25519_RAW).getBytes());
		Asn1BitString back = new Asn1BitString();
		back.decode(der);
		assertArrayEquals(ED25519_RAW, back.content);
	}

	@Test
	void setOfTwoCertificates() throws Exception
	{
		// Reads the JDK's own cacerts store with no password; the test needs at least two entries
		// in it.
		KeyStore ks = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
		List<String> aliases = Collections.list(ks.aliases());
		byte[] a = ks.getCertificate(aliases.get(0)).getEncoded(), b = ks.getCertificate(aliases.get(1)).getEncoded();
		// compareUnsigned compares as unsigned bytes, so a ends up the smaller encoding.
		if (Arrays.compareUnsigned(a, b) > 0) { byte[] t = a; a = b; b = t; } // DER order of a SET OF
		int n = a.length + b.length;
		byte[] expected = new byte[4 + n];
		// The header writes n in the two-byte long form, which matches DER only for n from 256 to
		// 65535.
		expected[0] = 0x31; expected[1] = (byte) 0x82; expected[2] = (byte) (n >> 8); expected[3] = (byte) n;
		System.arraycopy(a, 0, expected, 4, a.length);
		System.arraycopy(b, 0, expected, 4 + a.length, b.length);

		Asn1ExtendedCertificateSet set = new Asn1ExtendedCertificateSet();
		for (byte[] cert : List.of(a, b))
		{
			ExtendedCertificateOrCertificate e = new ExtendedCertificateOrCertificate();
			e.decode(cert);
			set.elements.add(e);
		}
		assertArrayEquals(expected, set.getBytes());

		Asn1ExtendedCertificateSet back = new Asn1ExtendedCertificateSet();
		back.decode(expected);
		assertEquals(2, back.elements.size());
		// The decoded elements keep their encoded order, so the larger certificate is second.
		assertArrayEquals(b, back.elements.get(1).getBytes());
		assertArrayEquals(expected, back.getBytes());
	}

	@Test
	void extensionRecordWithAndWithoutCriticalFlag()
	{
		// basicConstraints (2.5.29.19) CA:TRUE, critical and not
		byte[] critical = HEX.parseHex("300f0603551d130101ff040530030101ff");
		// The two encodings differ only by the three-byte flag, so their outer lengths differ by
		// three (0x0f against 0x0c).
		byte[] plain = HEX.parseHex("300c0603551d13040530030101ff");
		for (byte[] der : List.of(critical, plain))
		{
			BinaryRecord r = new BinaryRecord();
			r.header.content = HEX.parseHex("551d13");
			r.flag.content = new byte[] { (byte) 0xff };
			// The flag's content is 0xff in both cases. setCheckValue alone decides whether the
			// flag is written, and the plain encoding shows it is left out entirely when false.
			r.flag.setCheckValue(der == critical);
			r.body.content = HEX.parseHex("30030101ff");
			assertArrayEquals(der, r.getBytes());

			BinaryRecord back = new BinaryRecord();
			// Only 12 bytes are offered first, so the record stays incomplete. The second call
			// resumes at the returned offset and must end exactly at the record's length.
			int at = back.decodeAt(Arrays.copyOf(der, 12), 0);
			assertFalse(back.complete);
			assertEquals(der.length, back.decodeAt(der, at));
			assertEquals(der == critical, back.flag.getCheckValue());
			assertArrayEquals(r.body.content, back.body.content);
			assertArrayEquals(der, back.getBytes());
		}
	}

	@Test
	void versionWithOptionalTaggedFields()
	{
		OptionalTaggedFields f = new OptionalTaggedFields();
		f.version.setTag(2);
		f.version.content = new byte[] { 2 };
		f.tag128 = new Asn1Element();
		f.tag128.content = new byte[] { (byte) 0xaa };
		f.tag129 = new Asn1Element();
		f.tag129.content = new byte[] { (byte) 0xbb };
		// The optional fields follow the version with tags 0x80 and 0x81, which are 128 and 129.
		byte[] both = HEX.parseHex("3009020102" + "8001aa" + "8101bb");
		assertArrayEquals(both, f.getBytes());

		OptionalTaggedFields back = new OptionalTaggedFields();
		back.version.setTag(2);
		back.decode(both);
		assertArrayEquals(new byte[] { (byte) 0xaa }, back.tag128.content);
		assertArrayEquals(new byte[] { (byte) 0xbb }, back.tag129.content);

		OptionalTaggedFields only1 = new OptionalTaggedFields();
		only1.version.setTag(2);
		// When only the 0x81 field is present, tag128 stays null rather than being created empty.
		only1.decode(HEX.parseHex("3006020102" + "8101bb"));
		assertNull(only1.tag128);
		assertArrayEquals(new byte[] { (byte) 0xbb }, only1.tag129.content);
	}

	static byte[] fixed(BigInteger v)
	{
		// Pads to 64 hex digits, i.e. 32 bytes, the secp256r1 field size, so a value with leading
		// zero bytes still has full width.
		return HEX.parseHex(String.format("%064x", v));
	}

	@Test
	void ecPrivateKeyAsPkcs8() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair kp = g.generateKeyPair();
		ECPrivateKey priv = (ECPrivateKey) kp.getPrivate();
		ECPublicKey pub = (ECPublicKey) kp.getPublic();
		KeyFactory kf = KeyFactory.getInstance("EC");

		EcPrivateKeyEncoder enc = new EcPrivateKeyEncoder();
		// With no public coordinates the encoder writes no public point, which is what lets it
		// match the JDK's encoding exactly.
		enc.key = new EcKey("secp256r1", fixed(priv.getS()), null, null);
		byte[] der = enc.getBytes();
		assertArrayEquals(priv.getEncoded(), der); // the JDK writes no public point either
		assertEquals(priv, kf.generatePrivate(new PKCS8EncodedKeySpec(der)));

		enc.key = new EcKey("secp256r1", fixed(priv.getS()), fixed(pub.getW().getAffineX()), fixed(pub.getW().getAffineY()));
		byte[] withPoint = enc.getBytes();
		ECPrivateKey back = (ECPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(withPoint));
		assertEquals(priv.getS(), back.getS());
		// [1] { BIT STRING 04 X Y }, the BIT STRING as in the JDK's SubjectPublicKeyInfo
		byte[] spki = pub.getEncoded();
		// The JDK key's last 68 bytes are the BIT STRING, with its 3 header bytes and the 65-byte
		// point. The encoder must end with the same 68 bytes wrapped in context tag [1] with
		// length 0x44 (68): 2 + 68 = 70 bytes.
		assertEquals("a144" + HEX.formatHex(spki, spki.length - 68, spki.length),
				HEX.formatHex(withPoint, withPoint.length - 70, withPoint.length));
	}

	@Test
	void ed25519PublicKeyAsSubjectPublicKeyInfo() throws Exception
	{
		byte[] spki = new EdDsaPublicKey(ED25519_RAW, NamedParameterSpec.ED25519).getEncoded();
		assertArrayEquals(ED25519_SPKI, spki);
		EdECPublicKey k = (EdECPublicKey) KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(spki));
		assertEquals("Ed25519", k.getParams().getName());
		// The second key wraps a cloned array, so HashSet.contains succeeding shows equality and
		// hash code follow the key bytes, not the array's identity.
		assertTrue(new HashSet<>(List.of(new EdDsaPublicKey(ED25519_RAW, NamedParameterSpec.ED25519)))
				.contains(new EdDsaPublicKey(ED25519_RAW.clone(), NamedParameterSpec.ED25519)));
	}
}
