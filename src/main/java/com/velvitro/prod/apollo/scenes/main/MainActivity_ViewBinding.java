/*
 * Binds MainActivity's navigation layout in the Butter Knife style. The constructor stores four
 * sub-menu containers and the black overlay in the activity and gives 24 views debounced click
 * listeners, each calling one activity handler. It then builds three view arrays: menu badges, the
 * six main navigation buttons and fourteen sub-navigation buttons. Views that got a listener are
 * also kept in this object's fields, so unbind can detach each listener and null each field set on
 * the activity. unbind may run once; a second call finds target null and throws.
 */
package com.velvitro.prod.apollo.scenes.main;

import android.view.View;
import android.widget.ImageView;

import com.velvitro.prod.apollo.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder
{
	/**
	 * Non-null while the bindings are live; unbind nulls it before clearing anything else.
	 */
	private MainActivity target;

	/**
	 * One field per view given a click listener, 24 in all, kept so unbind can detach them.
	 */
	private View viewOverlayBlack;
	private View viewMyShow;
	private View viewVisit;
	private View viewEdit;
	private View viewEvent;
	private View viewCommunity;
	private View viewGacha;
	private View viewVisitRandom;
	private View viewVisitVisitback;
	private View viewVisitFriend;
	private View viewVisitMap;
	private View viewChangeVeil;
	private View viewChangeStage;
	private View viewChangeFashion;
	private View viewEvtEvent;
	private View viewEvtFashionLabo;
	private View viewEvtStars;
	private View viewCommClub;
	private View viewCommBoard;
	private View viewCommFriend;
	private View viewCommTimeline;
	private View viewCommMuseum;
	private View viewCommAnswer;
	private View viewCommGrade;

	/**
	 * target is final so the anonymous click listeners can capture it. Every lookup here throws an
	 * exception quoting its description if the ID is absent, so the layout must contain all of
	 * these IDs.
	 */
	public MainActivity_ViewBinding( final MainActivity target, View source )
	{
		this.target = target;

		View view;
		// The four sub-menu containers are stored only as fields and get no listener here.
		target.subNavVisit = Utils.findRequiredView(source, R.id.menu_visit, "field 'subNavVisit'");
		target.subNavChange = Utils.findRequiredView(source, R.id.menu_change, "field 'subNavChange'");
		target.subNavEvent = Utils.findRequiredView(source, R.id.menu_event, "field 'subNavEvent'");
		target.subNavComm = Utils.findRequiredView(source, R.id.menu_comm, "field 'subNavComm'");
		// The overlay is both an activity field and a click target, so it appears among the
		// activity fields and among the retained views.
		view = Utils.findRequiredView(source, R.id.overlay_black, "field 'overlayBlack' and method 'onClickOverlayBlack'");
		target.overlayBlack = view;
		viewOverlayBlack = view;
		// Debounced listeners share one enabled flag, so after one click any other debounced click
		// is ignored until the flag is reset on the next main-thread post. A double tap, or two
		// buttons pressed together, therefore yields one handler call.
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickOverlayBlack();
			}
		});
		// The six main navigation buttons, from myshow to gacha, each call their own handler; the
		// same views are looked up again at the end for gronaviButtons.
		view = Utils.findRequiredView(source, R.id.btn_myshow, "method 'onClickMyShow'");
		viewMyShow = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickMyShow();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_visit, "method 'onClickVisit'");
		viewVisit = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickVisit();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_edit, "method 'onClickEdit'");
		viewEdit = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickEdit();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_event, "method 'onClickEvent'");
		viewEvent = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickEvent();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_community, "method 'onClickCommunity'");
		viewCommunity = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickCommunity();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_gacha, "method 'onClickGacha'");
		viewGacha = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickGacha();
			}
		});
		// The sub-menu buttons start here, grouped by the prefixes visit, change, evt and comm,
		// each tied to one handler.
		view = Utils.findRequiredView(source, R.id.btn_visit_random, "method 'onClickVisitRandom'");
		viewVisitRandom = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickVisitRandom();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_visit_visitback, "method 'onClickVisitVisitback'");
		viewVisitVisitback = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickVisitVisitback();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_visit_friend, "method 'onClickVisitFriend'");
		viewVisitFriend = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickVisitFriend();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_visit_map, "method 'onClickVisitMap'");
		viewVisitMap = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickVisitMap();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_change_veil, "method 'onClickChangeVeil'");
		viewChangeVeil = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickChangeVeil();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_change_stage, "method 'onClickChangeStage'");
		viewChangeStage = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickChangeStage();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_change_fashion, "method 'onClickChangeFashion'");
		viewChangeFashion = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickChangeFashion();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_evt_event, "method 'onClickEvtEvent'");
		viewEvtEvent = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickEvtEvent();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_evt_fashion_labo, "method 'onClickEvtFashionLabo'");
		viewEvtFashionLabo = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickEvtFashionLabo();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_evt_stars, "method 'onClickEvtStars'");
		viewEvtStars = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickEvtStars();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_comm_club, "method 'onClickCommClub'");
		viewCommClub = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickCommClub();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_comm_board, "method 'onClickCommBoard'");
		viewCommBoard = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickCommBoard();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_comm_friend, "method 'onClickCommFriend'");
		viewCommFriend = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickCommFriend();
			}
		});
		// Timeline, museum and answer get click handlers but are not placed in subnaviButtons
		// below.
		view = Utils.findRequiredView(source, R.id.btn_comm_timeline, "method 'onClickCommTimeline'");
		viewCommTimeline = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickCommTimeline();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_comm_museum, "method 'onClickCommMuseum'");
		viewCommMuseum = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickCommMuseum();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_comm_answer, "method 'onClickCommAnswer'");
		viewCommAnswer = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickCommAnswer();
			}
		});
		// The grade button is bound with the comm group here but sits among the change buttons in
		// subnaviButtons.
		view = Utils.findRequiredView(source, R.id.btn_comm_grade, "method 'onClickCommGrade'");
		viewCommGrade = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickCommGrade();
			}
		});
		// Collects eight badge views into one array in the listed order, from the change-menu
		// badge to the community-info sub-menu badge. arrayFilteringNull drops null entries, but
		// each required lookup returns a view or throws, so the array keeps all eight and their
		// positions are the indexes the activity sees.
		target.badges = Utils.arrayFilteringNull(Utils.findRequiredView(source, R.id.badge_menu_change, "field 'badges'"), Utils.findRequiredView(source, R.id.badge_menu_change_stage, "field 'badges'"), Utils.findRequiredView(source, R.id.badge_menu_change_fashion, "field 'badges'"), Utils.findRequiredView(source, R.id.badge_menu_change_grade, "field 'badges'"), Utils.findRequiredView(source, R.id.badge_menu_event, "field 'badges'"), Utils.findRequiredView(source, R.id.badge_menu_community, "field 'badges'"), Utils.findRequiredView(source, R.id.badge_menu_visit, "field 'badges'"), Utils.findRequiredView(source, R.id.badge_sub_menu_community_info, "field 'badges'"));
		// The six main navigation buttons again, now cast to ImageView, in the same order as their
		// click bindings; a button that is not an ImageView fails the cast during binding.
		target.gronaviButtons = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.btn_myshow, "field 'gronaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_visit, "field 'gronaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'gronaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_event, "field 'gronaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_community, "field 'gronaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_gacha, "field 'gronaviButtons'", ImageView.class));
		// Fourteen sub-navigation buttons as ImageView. The order differs from the click bindings:
		// comm_grade comes right after change_fashion, and the timeline, museum and answer buttons
		// are left out.
		target.subnaviButtons = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.btn_visit_random, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_visit_visitback, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_visit_friend, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_visit_map, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_change_veil, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_change_stage, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_change_fashion, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_comm_grade, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_evt_event, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_evt_fashion_labo, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_evt_stars, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_comm_club, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_comm_board, "field 'subnaviButtons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.btn_comm_friend, "field 'subnaviButtons'", ImageView.class));
	}

	@Override
	public void unbind()
	{
		// The local copy lets the field be nulled at once while the old target is still cleared
		// below.
		MainActivity target = this.target;
		if( target == null )
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Clears all eight references this binding set on the activity, including the three
		// arrays, so the activity holds no bound views after unbind.
		target.subNavVisit = null;
		target.subNavChange = null;
		target.subNavEvent = null;
		target.subNavComm = null;
		target.overlayBlack = null;
		target.badges = null;
		target.gronaviButtons = null;
		target.subnaviButtons = null;

		// Detaches each of the 24 click listeners before dropping the view, since each listener
		// holds the activity and would otherwise still call its handlers.
		viewOverlayBlack.setOnClickListener(null);
		viewOverlayBlack = null;
		viewMyShow.setOnClickListener(null);
		viewMyShow = null;
		viewVisit.setOnClickListener(null);
		viewVisit = null;
		viewEdit.setOnClickListener(null);
		viewEdit = null;
		viewEvent.setOnClickListener(null);
		viewEvent = null;
		viewCommunity.setOnClickListener(null);
		viewCommunity = null;
		viewGacha.setOnClickListener(null);
		viewGacha = null;
		viewVisitRandom.setOnClickListener(null);
		viewVisitRandom = null;
		viewVisitVisitback.setOnClickListener(null);
		viewVisitVisitback = null;
		viewVisitFriend.setOnClickListener(null);
		viewVisitFriend = null;
		viewVisitMap.setOnClickListener(null);
		viewVisitMap = null;
		viewChangeVeil.setOnClickListener(null);
		viewChangeVeil = null;
		viewChangeStage.setOnClickListener(null);
		viewChangeStage = null;
		viewChangeFashion.setOnClickListener(null);
		viewChangeFashion = null;
		viewEvtEvent.setOnClickListener(null);
		viewEvtEvent = null;
		viewEvtFashionLabo.setOnClickListener(null);
		viewEvtFashionLabo = null;
		viewEvtStars.setOnClickListener(null);
		viewEvtStars = null;
		viewCommClub.setOnClickListener(null);
		viewCommClub = null;
		viewCommBoard.setOnClickListener(null);
		viewCommBoard = null;
		viewCommFriend.setOnClickListener(null);
		viewCommFriend = null;
		viewCommTimeline.setOnClickListener(null);
		viewCommTimeline = null;
		viewCommMuseum.setOnClickListener(null);
		viewCommMuseum = null;
		viewCommAnswer.setOnClickListener(null);
		viewCommAnswer = null;
		viewCommGrade.setOnClickListener(null);
		viewCommGrade = null;
	}
}
