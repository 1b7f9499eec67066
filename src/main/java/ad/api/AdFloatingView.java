package ad.api;

import loader.BaseAdLoader;

/** The floating game-entry buttons: close() builds them, load() opens more games, refresh() the privacy text. */
public interface AdFloatingView extends BaseAdLoader {
    void show();

    void hide();

    void close();

    void refresh();
}
