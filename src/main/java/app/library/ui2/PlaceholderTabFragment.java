/*
 * Inherits every behavior from VideoListFragment unchanged, adding no members.
 */
package app.library.ui2;

import app.media.list.VideoListFragment;

public class PlaceholderTabFragment extends VideoListFragment {

}
