/*
 * Wires a BoardCreatorView to its inflated layout and turns a tap on the bottom bar into a
 * board-creation request. bind looks up each required child by id and stores it in the view's
 * package-private fields. It also reads the bottom bar height from a dimension resource and
 * attaches a debounced click listener to the bar. The returned InnerUnbinder keeps the bottom bar
 * so that unbind can detach that listener later. On a click, the primary topic and every topic
 * chosen in the related-topics cloud are sent to createBoard, and the result comes back on the
 * main thread to CreateBoardObserver.
 */
package flipboard.gui.board;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;
import flipboard.model.TopicInfo;
import flipboard.service.FlapClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BoardCreatorView$$ViewBinder<T extends BoardCreatorView>
  implements ViewBinder
{
  /**
   * findRequiredView throws when an id is missing from source, so every id listed here must exist
   * in the board creator layout before this runs. castView then converts each view to the type of
   * its field.
   */
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source)
  {
    BoardCreatorView boardCreatorView = (BoardCreatorView) target;
    InnerUnbinder<BoardCreatorView> unbinder = new InnerUnbinder<>(boardCreatorView);
    boardCreatorView.viewFlipper = finder.castView(finder.findRequiredView(source, R.id.view_flipper, "field 'viewFlipper'"), R.id.view_flipper, "field 'viewFlipper'");
    boardCreatorView.sectionSearchBar = finder.castView(finder.findRequiredView(source, R.id.section_search_bar, "field 'sectionSearchBar'"), R.id.section_search_bar, "field 'sectionSearchBar'");
    boardCreatorView.verticalsRecyclerView = finder.castView(finder.findRequiredView(source, R.id.verticals_recycler_view, "field 'verticalsRecyclerView'"), R.id.verticals_recycler_view, "field 'verticalsRecyclerView'");
    boardCreatorView.titleTextView = finder.castView(finder.findRequiredView(source, R.id.title_text_view, "field 'titleTextView'"), R.id.title_text_view, "field 'titleTextView'");
    boardCreatorView.relatedTopicsCloud = finder.castView(finder.findRequiredView(source, R.id.related_topics_cloud, "field 'relatedTopicsCloud'"), R.id.related_topics_cloud, "field 'relatedTopicsCloud'");
    View bottomBar = finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar' and method 'onCreateBoardClick'");
    boardCreatorView.bottomBar = bottomBar;
    // Kept on the unbinder because the listener registered on the next line holds the view, and
    // unbind needs this reference to clear it.
    unbinder.bottomBarView = bottomBar;
    bottomBar.setOnClickListener(new CreateBoardClickListener(boardCreatorView));
    // Stored in pixels. BoardCreatorView uses it as the translationY that slides the bar fully out
    // of sight.
    boardCreatorView.bottomBarHeight = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.board_creator_bottom_bar_height);
    return unbinder;
  }

  /**
   * Single use: the first unbind nulls target, so a second call throws IllegalStateException.
   */
  protected static class InnerUnbinder<T extends BoardCreatorView>
    implements Unbinder
  {
    View bottomBarView;
    private T target;

    protected InnerUnbinder(T target)
    {
      this.target = target;
    }

    @Override
    public void unbind()
    {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      bottomBarView.setOnClickListener(null);
      bottomBarView = null;
      target = null;
    }
  }

  /**
   * DebouncingOnClickListener routes clicks to doClick and filters out rapid repeated taps.
   */
  static class CreateBoardClickListener extends DebouncingOnClickListener {
    final BoardCreatorView target;

    CreateBoardClickListener(BoardCreatorView target)
    {
      super();
      this.target = target;
    }

    @Override
    public final void doClick(View view)
    {
      // selectedTopic must already be set by onTopicSelected before the bar is tapped, because its
      // remoteid and title are read without a null check.
      BoardCreatorView boardCreatorView = target;
      Map<String, TopicInfo> selectedTopicsById = boardCreatorView.relatedTopicsCloud.getSelectedTopics();
      // Capacity is the number of cloud selections plus one for the primary topic, which always
      // goes first, followed by the others in map iteration order. Example: two picked related
      // topics give a list of three ids, with the primary id at index 0.
      List<String> topicRemoteIds = new ArrayList<>(selectedTopicsById.size() + 1);
      topicRemoteIds.add(boardCreatorView.selectedTopic.remoteid);
      for (TopicInfo topicInfo : selectedTopicsById.values()) {
        topicRemoteIds.add(topicInfo.remoteid);
      }
      // The result is handled by BoardCreatorView.CreateBoardObserver, which notifies createBoardListener.
      FlapClient.getClient().createBoard(boardCreatorView.selectedTopic.title, boardCreatorView.selectedTopic.remoteid, topicRemoteIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BoardCreatorView.CreateBoardObserver(boardCreatorView, selectedTopicsById));
    }
  }
}
