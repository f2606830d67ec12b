package root.ui

// MainActivity names the tab classes and the tab-selection interface under root.ui; they are the
// root.playback ones.
typealias StartableFragment = root.playback.Refreshable
typealias ArtworkCallback = root.playback.ArtworkCallback
typealias InfoFragment = root.playback.InfoFragment
typealias PlaylistFragment = root.playback.PlaylistFragment

// Selecting a tab refreshes it.
fun StartableFragment.onSelected() = refresh()
