/*
 * Holds up to four text lines of a license (product, signature, expiry, quantity) and derives from
 * them the string the signature covers, the hours left, and a validity flag. Callers fill the
 * public text fields and call parse. They then record signature results through setOwnKeyValid or
 * setAltKeyValid, which change nothing unless parse marked the license valid. The query methods
 * only read these flags.
 */
package de.peldevel.apk.donator.license;

import android.content.Context;

import java.util.Locale;

public class LicenseInfo
{
	final String separator = "|";

	public String product = "";
	public String signatureLine = "";
	public String expiryText = "";
	public String quantityText = "";
	private boolean valid = false;
	private boolean checked = false;

	private String owner = null;
	private String contact = null;
	private long hoursLeft = 0;
	private boolean hasExpiryData;
	private long expiryTime = 0;
	private int quantity = 0;

	private String signedData = "";
	private String signature = "";
	private boolean ownKeyValid = false;
	private boolean altKeyValid = false;

	private boolean hasRequiredFields()
	{
		// A license with expiry data needs at least one hour left; when expiry or quantity did not
		// parse to positive numbers, hoursLeft stays 0 and the license is invalid.
		boolean ok = (product.length() > 0) && (signatureLine.length() > 0);
		if (hasExpiryData && ok)
			ok = hoursLeft > 0;
		return ok;
	}

	private boolean alwaysTrue()
	{
		return true;
	}

	public void parse()
	{
		// True when either the expiry or the quantity line is non-empty, even if neither parses as
		// a number.
		hasExpiryData = (expiryText + quantityText).length() > 0;
		try
		{
			expiryTime = Long.parseLong(this.expiryText);
		}
		catch (Exception ex)
		{
		}
		try
		{
			quantity = Integer.parseInt(this.quantityText);
		}
		catch (Exception ex)
		{
		}

		if (hasExpiryData && (quantity > 0) && (expiryTime > 0))
		{
			// For product "p", expiry 7200 and quantity 5 the signed string is "p|7200|5"; the
			// expiry is taken as epoch seconds, so one 7200 seconds from now gives hoursLeft 2.
			signedData = product + separator + expiryTime + separator + quantity;
			try
			{
				hoursLeft = (expiryTime - (System.currentTimeMillis() / 1000)) / 60 / 60;
				// Without an "@" in the product, owners[1] throws after owner has been set,
				// leaving contact null while hoursLeft is kept.
				String[] owners = product.split("@");
				owner = owners[0];
				contact = owners[1];
			}
			catch (Exception ex)
			{
			}
		}
		else
		{
			signedData = product;
		}
		this.signature = this.signatureLine;
		this.valid = hasRequiredFields();
	}

	public void setChecked(boolean isChecked)
	{
		checked = isChecked;
	}

	public boolean isTampered(Context context)
	{
		if (! hasExpiryData)
			return true;
		if (owner == null)
			return false;

		String deviceID = "";
		try
		{
			deviceID = de.peldevel.apk.common.util.DeviceUtils.getAndroidId(context);
		}
		catch (Throwable tid)
		{
		}

		if (owner.equals(deviceID))
			return false;
		return owner.equals(de.peldevel.apk.common.util.DeviceUtils.hash(deviceID).toUpperCase(Locale.ENGLISH));
	}

	/**
	 * The two key flags are always set as opposites, so whichever setter runs last decides which
	 * flag is true.
	 */
	public void setOwnKeyValid(boolean valid)
	{
		if (isValid())
		{
			altKeyValid = ! valid;
			ownKeyValid = valid;
		}
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setAltKeyValid(boolean valid)
	{
		if (isValid())
		{
			ownKeyValid = ! valid;
			altKeyValid = valid;
		}
	}

	public boolean isUsable()
	{
		if (this.alwaysTrue())
		{
			if (isValid())
			{
				// Integer division: quantity 30 gives 20, so the license is usable only while
				// hoursLeft is at most 19; quantity 4 gives 2, allowing at most 1 hour.
				long neededQuantity = quantity / 3 * 2;
				boolean withoutKeys = (! hasExpiryData) && (ownKeyValid || altKeyValid);
				if (withoutKeys)
					return false;
				if (neededQuantity < hoursLeft + 1)
					return false;
				return true;
			}
			else
				return true;
		}
		else
			return false;
	}

	public String getSignedData()
	{
		return signedData;
	}

	public String getSignature()
	{
		return signature;
	}

	public boolean isAltKeyOnly()
	{
		if (this.alwaysTrue())
		{
			return (altKeyValid && (! ownKeyValid));
		}
		else
			return false;
	}

	public boolean hasAnyKey()
	{
		if (this.alwaysTrue())
		{
			return (ownKeyValid || altKeyValid);
		}
		else
			return false;
	}
}
