package flipboard.gui.board;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.model.TopicInfo;
import flipboard.service.FlapClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Create-board click handler for the bottom bar. DebouncingOnClickListener drops rapid repeat
 * clicks, so one tap sends one request.
 */
class BoardCreatorView$$ViewBinder$1 extends DebouncingOnClickListener {
  final BoardCreatorView$$ViewBinder this$0;
  final BoardCreatorView val$target;

  BoardCreatorView$$ViewBinder$1(BoardCreatorView$$ViewBinder binder, BoardCreatorView target)
  {
    super();
    this.this$0 = binder;
    val$target = target;
  }

  @Override
  public final void doClick(View view)
  {
    BoardCreatorView boardCreatorView = val$target;
    Map<String, TopicInfo> selectedTopicsById = boardCreatorView.relatedTopicsCloud.getSelectedTopics();
    // The chosen topic's id goes first, then the selected related ids. With 3 related topics
    // selected there are 4 ids, and the chosen topic is at index 0.
    List<String> topicRemoteIds = new ArrayList<>(selectedTopicsById.size() + 1);
    topicRemoteIds.add(boardCreatorView.selectedTopic.remoteid);
    for (TopicInfo topicInfo : selectedTopicsById.values()) {
      topicRemoteIds.add(topicInfo.remoteid);
    }
    // The result is handled by BoardCreatorView$7, which notifies createBoardListener.
    FlapClient.getClient().createBoard(boardCreatorView.selectedTopic.title, boardCreatorView.selectedTopic.remoteid, topicRemoteIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BoardCreatorView$7(boardCreatorView, selectedTopicsById));
  }
}
