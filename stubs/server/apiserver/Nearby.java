package apiserver;

import apiserver.ApiServer.Customer;
import apiserver.ApiServer.Pet;
import apiserver.ApiServer.Refused;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The nearby search of the replacement API server: each call records the caller's position, then
 * answers the other owners who have a pet and a position, nearest first, filtered by owner sex,
 * pet race, breed, pet sex and distance when the call names them.
 */
class Nearby {

	static JSONObject lbs(Customer me, Map<String, Object> p) throws Refused, JSONException {
		Double lat = Params.toDouble(Params.string(p, "lat")), lng = Params.toDouble(Params.string(p, "lng"));
		if (lat == null || lng == null) {
			throw new Refused(400, "定位不到当前位置");
		}
		if (me != null) {
			me.lat = lat;
			me.lng = lng;
		}
		String sex = Params.string(p, "sex"), petSex = Params.string(p, "petSex");
		String race = Params.string(p, "race"), breed = Params.string(p, "breed");
		String distance = Params.string(p, "distance").replace("km", "").trim();
		Double within = Params.toDouble(distance);
		if (within == null) {
			within = Double.MAX_VALUE;
		}
		List<Object[]> found = new ArrayList<Object[]>();
		for (Customer c : ApiServer.customers.values()) {
			if (c == me || c.lat == null) {
				continue;
			}
			double km = ApiServer.km(lat, lng, c.lat, c.lng);
			if (km > within || !sex.isEmpty() && !sex.equals(c.sex)) {
				continue;
			}
			for (Pet pet : c.pets) {
				if ((race.isEmpty() || race.equals(pet.race)) && (breed.isEmpty() || breed.equals(pet.breed))
						&& (petSex.isEmpty() || petSex.equals(pet.sex))) {
					found.add(new Object[] { km, c, pet });
					break;
				}
			}
		}
		Collections.sort(found, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		JSONArray list = new JSONArray();
		for (Object[] row : ApiServer.page(found, p)) {
			Customer c = (Customer) row[1];
			Pet pet = (Pet) row[2];
			list.put(Api.person(c, found.size()).put("id", String.valueOf(c.id)).put("customer_id", String.valueOf(c.id))
					.put("customerName", c.name).put("petName", pet.name).put("petSex", pet.sex)
					.put("petAge", ApiServer.age(pet.birthday)).put("race", pet.race).put("breed", pet.breed)
					.put("petPortraitUrl", pet.portrait).put("lat", String.valueOf(c.lat)).put("lng", String.valueOf(c.lng))
					.put("district", c.region));
		}
		return new JSONObject().put("lbs", list);
	}
}
