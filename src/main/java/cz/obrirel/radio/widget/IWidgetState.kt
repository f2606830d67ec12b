package cz.obrirel.radio.widget

// PodcastFragment's names for the download button's two interfaces.
typealias IWidgetState = root.gb.DownloadProgressButton
typealias IWidgetProgress = root.gb.RemoveButton
