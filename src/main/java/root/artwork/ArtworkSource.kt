package root.artwork

// MainActivity names the artwork type and its cache under root.artwork; they are the root.media ones.
typealias ArtworkSource = root.media.Artwork
typealias ArtworkCache = root.media.ArtworkCache
