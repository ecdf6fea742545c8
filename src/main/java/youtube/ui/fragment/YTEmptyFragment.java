/*
 * Adds nothing to ChannelListFragment and behaves exactly as that class.
 */
package youtube.ui.fragment;

public class YTEmptyFragment extends ChannelListFragment {
}
