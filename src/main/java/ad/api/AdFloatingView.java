package ad.api;

import loader.BaseAdLoader;

/** The floating game-entry buttons: showButtons() builds them, load() opens more games, showPrivacy() the privacy text. */
public interface AdFloatingView extends BaseAdLoader {
    void show();

    void hide();

    void showButtons();

    void showPrivacy();
}
