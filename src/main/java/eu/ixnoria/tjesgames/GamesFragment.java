/*
 * Fragment whose onCreateView returns a new empty View built from the container's context, so it
 * needs a non-null container.
 */
package eu.ixnoria.tjesgames;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GamesFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View layout = new View(container.getContext());
		
		return layout;
	}
}
