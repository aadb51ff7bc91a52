package flipboard.gui.board;

import flipboard.model.BoardsResponse;
import flipboard.toolbox.rx.ObserverAdapter;

import java.util.Map;

/**
 * Receives the create-board response. The listener is called only for a non-null response and only
 * if one is set.
 */
class BoardCreatorView$7 extends ObserverAdapter {
  final BoardCreatorView val$target;
  final Map val$topicRemoteIds;

  BoardCreatorView$7(BoardCreatorView target, Map selectedTopics)
  {
    super();
    val$target = target;
    val$topicRemoteIds = selectedTopics;
  }

  @Override
  public void onNext(Object callResult)
  {
    BoardsResponse response = (BoardsResponse)callResult;
    if ((response != null) && (val$target.createBoardListener != null)) {
      val$target.createBoardListener.onBoardCreated();
    }
  }

  @Override
  public void onError(Throwable e)
  {
    e.printStackTrace();
  }
}
