package flipboard.activities;

import android.os.Bundle;

import flipboard.gui.board.BoardCreatorView;

/**
 * The board-creator screen: its content is a BoardCreatorView, and a created board ends it.
 */
public class BoardCreatorActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoardCreatorView boardCreatorView = new BoardCreatorView(this);
        boardCreatorView.setOnCreateBoardListener(new BoardCreatorView.OnCreateBoardListener() {
            @Override
            public void onBoardCreated() {
                finish();
            }
        });
        setContentView(boardCreatorView);
    }
}
