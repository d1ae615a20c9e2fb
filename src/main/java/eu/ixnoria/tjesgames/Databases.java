package eu.ixnoria.tjesgames;

import eu.ixnoria.lib.foundation.NSMutableDictionary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 	<p>Serializable singleton holding the registered database sizes.</p>
 *
 */
public class Databases implements Serializable{

	/**
	 * Only idents is written by writeObject, so the static instance is not part of the serialized
	 * form.
	 */
	private static final long serialVersionUID = 0;
	private static Databases instance;
	private NSMutableDictionary<String, String> idents = new NSMutableDictionary<String, String>();

	public static Databases sharedInstance(){
		if(instance == null){
			instance = new Databases();
		}
		return instance;
	}

	/**
	 * 	<p>Stores a string of s '1' characters for ident, so that its
	 * 	length records the size.</p>
	 */
	public void registerDatabase_size(String ident, int s){
		String loc = "";
		// The string grows by one character per step, so it has length s. A value of s of 0 or
		// below stores "" and reads back as size 0, not -1.
		for(int i=0; i<s; i++)loc += "1";
		idents.setValue_forKey(loc, ident);
	}

	/**
	 * 	<p>Returns the size registered for key, or -1 if there is none.</p>
	 */
	public int sizeForKey(String key){
		String o = idents.valueForKey(key);
		if (o == null) return -1;
		return o.length();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeObject(this.idents);
	}
	private void readObject(ObjectInputStream ois)	throws IOException, ClassNotFoundException {
		// The unchecked cast assumes the stream was written by writeObject above.
		this.idents = (NSMutableDictionary<String, String>) ois.readObject();
	}

}
