package root.media;

/**
 * The episode is the title, the show the author and the prefix, and the series the subtext.
 */
public interface ShowSeriesEpisodeData extends TitleMeta {
    String getEpisode();

    String getShow();

    String getSeries();

    @Override
    default String getTitle() {
        return getEpisode();
    }

    @Override
    default String getPrefix() {
        return getShow();
    }

    @Override
    default String getAuthor() {
        return getShow();
    }

    @Override
    default String getSubText() {
        return getSeries();
    }
}
