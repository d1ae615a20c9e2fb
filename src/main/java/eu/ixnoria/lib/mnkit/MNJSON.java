package eu.ixnoria.lib.mnkit;

import android.util.JsonReader;
import android.util.JsonToken;

import eu.ixnoria.lib.foundation.NSMutableArray;
import eu.ixnoria.lib.foundation.NSMutableDictionary;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class to simplify use of JSON and converted strings to NS[Mutable]Dictionaries
 */

public class MNJSON {
	
	/**
	 * Holds the last intForKey failure. It is never cleared, so a stale message can remain.
	 */
	public static String error = "";
	
	/**
	 *
	 * @param str
	 * @return the parsed string, can be NSMutableArray, NSMutableDictionary or String
	 */
	public static Object parse(String str) {
		Object obj = null;
		JsonReader reader = new JsonReader(new StringReader(str));

		try {
	        // Malformed input throws IOException and yields null; a failure on close also yields
	        // null.
	        obj = get(reader);
		} catch (IOException e) {
		} finally {
		     try {
				reader.close();
			} catch (IOException e) {
				obj = null;
			}
		}
		
		return obj;
	} //public static Object parse(String str)
	
	/**
	 * Reads the next value; values other than arrays, objects and strings are skipped and yield null.
	 * @param reader
	 * @return the value read
	 * @throws IOException
	 */
	public static Object get(JsonReader reader) throws IOException {
		// Numbers, booleans and JSON null are skipped and return null. Inside an array they still
		// take a slot.
		Object obj = null;
		JsonToken token = null;
		Object value = null;

		token = reader.peek();
		if (token == JsonToken.BEGIN_ARRAY) {
		     NSMutableArray<Object> array = new NSMutableArray<Object>();
		     reader.beginArray();
		     while (reader.hasNext()) {
		      	 token = reader.peek();
		         if (token == JsonToken.END_ARRAY) {
		        	 break;
		         }
		         
		         value = get(reader);
		         array.addObject(value);
		     }
		     reader.endArray();
		     obj = array;
		} else if (token == JsonToken.BEGIN_OBJECT) {
			 NSMutableDictionary<String, Object> dict = new NSMutableDictionary<String, Object>();
			 reader.beginObject();
		     while (reader.hasNext()) {
		      	token = reader.peek();
		        if (token == JsonToken.END_OBJECT) {
		        	break;
		        }
		        
		        String key = reader.nextName();
		        value = get(reader);
		        
		        dict.setValue_forKey(value, key);
		     }
		     reader.endObject();
		     obj = dict;
		} else if (token == JsonToken.STRING) {
			obj = reader.nextString();
		} else if (token != JsonToken.END_DOCUMENT) {
			// END_DOCUMENT is not consumed, so empty input returns null.
			reader.skipValue();
		}
		
		return obj;
	} //public static Object get(JsonReader reader) throws IOException
	
	/**
	 *
	 * @param str A string to be converted to a JSONArray
	 * @return the JSONArray
	 */
	public static JSONArray arrayFromString(String str) {
		JSONArray array = null;
		
		try {
			// Invalid JSON returns null.
			array = new JSONArray(str);
		} catch (JSONException e) {
		}
		
		return array;
	} //public static JSONArray arrayFromString(String str)
	
	/**
	 *
	 * @param str A string to be converted to JSONObject
	 * @return the JSONObject
	 */
	public static JSONObject objectFromString(String str) {
		JSONObject object = null;
		
		try {
			object = new JSONObject(str);
		} catch (JSONException e) {
		}
		
		return object;
	} //public static JSONObject objectFromString(String str)
	
	/**
	 * 
	 * @param array
	 * @param index
	 * @return the object at index in array
	 */
	public static JSONObject objectAtIndex(JSONArray array, int index) {
		JSONObject object = null;
		
		try {
			// An out-of-range index returns null. An element that is not an object throws
			// ClassCastException.
			object = (JSONObject) array.get(index);
		} catch (JSONException e) {
		}
		
		return object;
	} //public static JSONObject objectAtIndex(JSONArray array, int index)
	
	public static void setObjectAtIndex(JSONArray array, JSONObject object, int index) {
		try {
			// org.json pads the array with nulls when index is past the end.
			array.put(index, object);
		} catch (JSONException e) {
		}
	} //public static void setObjectAtIndex(JSONArray array, JSONObject object, int index)
	
	public static boolean containsKey(JSONObject object, String key) {
		return object.has(key);
	}
		
	public static String stringForKey(JSONObject object, String key) {
		String str = null;
			
		try {
			// A missing key returns null.
			str = object.getString(key);
		} catch (JSONException e) {
		}
			
		return str;
	} //public static String stringForKey(JSONObject object, String key)
	
	public static int intForKey(JSONObject object, String key) {
		int integer = 0;
		
		try {
			// A missing or non-numeric value returns 0, which looks the same as a stored 0; check
			// error to tell them apart.
			integer = object.getInt(key);
		} catch (JSONException e) {
			error = key + object.toString() + "\n";
		}
		
		return integer;
	}
	
	public static void addObject(JSONArray array, Object object) {
		array.put(object);
	}
	
	public static void addKeyValue(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
		}
	}

} //public class MNJSON
