// Not a class of the Baidu SDK: the place records that the Baidu stand-ins take from a system property,
// each "<lat>,<lng>,<province>,<city>,<district>,<address>", several separated by ";". A record that is
// not of that form is left out.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public final class Places {
	private Places() {
	}

	public static List<BDLocation> read(String property) {
		List<BDLocation> places = new ArrayList<BDLocation>();
		String setting = System.getProperty(property);
		if (setting == null) {
			return places;
		}
		for (String record : setting.split(";")) {
			String[] parts = record.split(",", 6);
			if (parts.length == 6) {
				try {
					places.add(new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
							parts[2], parts[3], parts[4], parts[5]));
				} catch (NumberFormatException e) {
					// not a position
				}
			}
		}
		return places;
	}
}
