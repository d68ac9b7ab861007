package de.peldevel.apk.donator.license;

import java.io.Serializable;
import java.util.Date;

/**
 * The licence app's confirmation as LicenseStore writes and reads it.
 */
class StoredLicense implements Serializable
{
	String appHash;
	String fingerprint;
	Date created;
	String checksum;
}
