package root.media;

public interface ShowSeriesEpisodeData extends Meta {
    String getEpisode();

    String getShow();

    String getSeries();
}
