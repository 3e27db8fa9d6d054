/*
 * Turns an inflated view into the binding object for its layout. A layout resource id is first
 * reduced through a sparse table to a small internal code. A switch on that code then checks the
 * root view's tag against the exact expected string before building the matching binding. Layout
 * ids missing from the table yield null rather than an error, and collectDependencies supplies one
 * more mapper from the library's base adapters. getLayoutId maps a tag string back to a resource
 * id, and convertBrIdToString names the three bindable property ids; all tables are static and
 * filled once, in static initializers.
 */
package de.torralix.fleetbutler;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.databinding.ActivityAppSettingsBindingImpl;
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBindingImpl;
import de.torralix.fleetbutler.databinding.ActivityPersonalDataBindingImpl;
import de.torralix.fleetbutler.databinding.ActivityProfileBindingImpl;
import de.torralix.fleetbutler.databinding.ActivityTeamSpecificProfileBindingImpl;
import de.torralix.fleetbutler.databinding.ItemBoldActionBindingImpl;
import de.torralix.fleetbutler.databinding.ItemDateTimeRangeBindingImpl;
import de.torralix.fleetbutler.databinding.ItemDetailedTextBindingImpl;
import de.torralix.fleetbutler.databinding.ItemEllipsizedTextBindingImpl;
import de.torralix.fleetbutler.databinding.ItemEmailEntryBindingImpl;
import de.torralix.fleetbutler.databinding.ItemExtensiveOptionSwitchBindingImpl;
import de.torralix.fleetbutler.databinding.ItemHeaderBindingImpl;
import de.torralix.fleetbutler.databinding.ItemListMoreInfoActionBindingImpl;
import de.torralix.fleetbutler.databinding.ItemListOutstandingMoreInfoActionBindingImpl;
import de.torralix.fleetbutler.databinding.ItemLongTextBindingImpl;
import de.torralix.fleetbutler.databinding.ItemMessageBindingImpl;
import de.torralix.fleetbutler.databinding.ItemMyMobilityPlansBindingImpl;
import de.torralix.fleetbutler.databinding.ItemNewsletterConsentBindingImpl;
import de.torralix.fleetbutler.databinding.ItemPricingSlotBindingImpl;
import de.torralix.fleetbutler.databinding.ItemProfileFooterBindingImpl;
import de.torralix.fleetbutler.databinding.ItemProfileHeaderBindingImpl;
import de.torralix.fleetbutler.databinding.ItemSimpleActionBindingImpl;
import de.torralix.fleetbutler.databinding.ItemSimpleButtonBindingImpl;
import de.torralix.fleetbutler.databinding.ItemSimpleSwitchBindingImpl;
import de.torralix.fleetbutler.databinding.ItemSimpleTextBindingImpl;
import de.torralix.fleetbutler.databinding.ItemSpaceBindingImpl;
import de.torralix.fleetbutler.databinding.ItemTitleSubtitleActionBindingImpl;
import de.torralix.fleetbutler.databinding.ItemTitledSpaceBindingImpl;
import de.torralix.fleetbutler.databinding.ItemVehicleDataActionBindingImpl;
import de.torralix.fleetbutler.databinding.ItemVehicleDataBindingImpl;
import de.torralix.fleetbutler.databinding.ItemVehicleFeaturesHighlightsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances hold no fields of their own; every lookup reads the static tables below, so one
 * instance behaves the same as any other.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal codes start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as "layout not handled here".
   */
  private static final int LAYOUT_ACTIVITYAPPSETTINGS = 1;

  private static final int LAYOUT_ACTIVITYBOOKINGDETAILS = 2;

  private static final int LAYOUT_ACTIVITYPERSONALDATA = 3;

  private static final int LAYOUT_ACTIVITYPROFILE = 4;

  private static final int LAYOUT_ACTIVITYTEAMSPECIFICPROFILE = 5;

  private static final int LAYOUT_ITEMBOLDACTION = 6;

  private static final int LAYOUT_ITEMDATETIMERANGE = 7;

  private static final int LAYOUT_ITEMDETAILEDTEXT = 8;

  private static final int LAYOUT_ITEMELLIPSIZEDTEXT = 9;

  private static final int LAYOUT_ITEMEMAILENTRY = 10;

  private static final int LAYOUT_ITEMEXTENSIVEOPTIONSWITCH = 11;

  private static final int LAYOUT_ITEMHEADER = 12;

  private static final int LAYOUT_ITEMLISTMOREINFOACTION = 13;

  private static final int LAYOUT_ITEMLISTOUTSTANDINGMOREINFOACTION = 14;

  private static final int LAYOUT_ITEMLONGTEXT = 15;

  private static final int LAYOUT_ITEMMESSAGE = 16;

  private static final int LAYOUT_ITEMMYMOBILITYPLANS = 17;

  private static final int LAYOUT_ITEMNEWSLETTERCONSENT = 18;

  private static final int LAYOUT_ITEMPRICINGSLOT = 19;

  private static final int LAYOUT_ITEMPROFILEFOOTER = 20;

  private static final int LAYOUT_ITEMPROFILEHEADER = 21;

  private static final int LAYOUT_ITEMSIMPLEACTION = 22;

  private static final int LAYOUT_ITEMSIMPLEBUTTON = 23;

  private static final int LAYOUT_ITEMSIMPLESWITCH = 24;

  private static final int LAYOUT_ITEMSIMPLETEXT = 25;

  private static final int LAYOUT_ITEMSPACE = 26;

  /**
   * Codes 28 and 27 are declared out of numeric order; only their values matter, since the switch
   * matches by value and duplicate constant case labels would not compile.
   */
  private static final int LAYOUT_ITEMTITLEDSPACE = 28;

  private static final int LAYOUT_ITEMTITLESUBTITLEACTION = 27;

  private static final int LAYOUT_ITEMVEHICLEDATA = 29;

  private static final int LAYOUT_ITEMVEHICLEDATAACTION = 30;

  /**
   * The highest code, 31, equals the number of layouts, so the codes run from 1 to 31 with no
   * gaps.
   */
  private static final int LAYOUT_ITEMVEHICLEFEATURESHIGHLIGHTS = 31;

  /**
   * Capacity 31 matches the number of entries put below. Adding a layout means adding a code
   * constant, a put here, a switch case in getDataBinder and a tag entry in InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(31);

  static {
    // Runs once, when the class is first initialized, so every getDataBinder call sees the full
    // table.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_app_settings, LAYOUT_ACTIVITYAPPSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_booking_details, LAYOUT_ACTIVITYBOOKINGDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_personal_data, LAYOUT_ACTIVITYPERSONALDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profile, LAYOUT_ACTIVITYPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_team_specific_profile, LAYOUT_ACTIVITYTEAMSPECIFICPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_bold_action, LAYOUT_ITEMBOLDACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_date_time_range, LAYOUT_ITEMDATETIMERANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_detailed_text, LAYOUT_ITEMDETAILEDTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_ellipsized_text, LAYOUT_ITEMELLIPSIZEDTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_email_entry, LAYOUT_ITEMEMAILENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_extensive_option_switch, LAYOUT_ITEMEXTENSIVEOPTIONSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_header, LAYOUT_ITEMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_list_more_info_action, LAYOUT_ITEMLISTMOREINFOACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_list_outstanding_more_info_action, LAYOUT_ITEMLISTOUTSTANDINGMOREINFOACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_long_text, LAYOUT_ITEMLONGTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_message, LAYOUT_ITEMMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_my_mobility_plans, LAYOUT_ITEMMYMOBILITYPLANS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_newsletter_consent, LAYOUT_ITEMNEWSLETTERCONSENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_pricing_slot, LAYOUT_ITEMPRICINGSLOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_profile_footer, LAYOUT_ITEMPROFILEFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_profile_header, LAYOUT_ITEMPROFILEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_simple_action, LAYOUT_ITEMSIMPLEACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_simple_button, LAYOUT_ITEMSIMPLEBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_simple_switch, LAYOUT_ITEMSIMPLESWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_simple_text, LAYOUT_ITEMSIMPLETEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_space, LAYOUT_ITEMSPACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_title_subtitle_action, LAYOUT_ITEMTITLESUBTITLEACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_titled_space, LAYOUT_ITEMTITLEDSPACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vehicle_data, LAYOUT_ITEMVEHICLEDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vehicle_data_action, LAYOUT_ITEMVEHICLEDATAACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vehicle_features_highlights, LAYOUT_ITEMVEHICLEFEATURESHIGHLIGHTS);
  }

  /**
   * Single-root form: for a known layout it returns a new binding or throws; it never returns null
   * for a known layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.item_space yields 26, so the LAYOUT_ITEMSPACE case runs; a resource id
    // that was never put here yields 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Codes of 0 or less skip the switch entirely and fall through to the null return at the end.
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, so an unknown layout whose view has no tag still
      // returns null instead of throwing.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No default branch is needed: the lookup can only produce codes 1 to 31, and each of those
      // has a case that either returns or throws.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAPPSETTINGS: {
          // equals is called on the string literal, so a tag of any type is accepted; a non-String
          // tag simply fails the match and reaches the throw below.
          if ("layout/activity_app_settings_0".equals(tag)) {
            return new ActivityAppSettingsBindingImpl(component, view);
          }
          // The message embeds the received tag's string form, which shows which layout the view
          // actually came from when the wrong layout id is passed.
          throw new IllegalArgumentException("The tag for activity_app_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBOOKINGDETAILS: {
          if ("layout/activity_booking_details_0".equals(tag)) {
            return new ActivityBookingDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_booking_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERSONALDATA: {
          if ("layout/activity_personal_data_0".equals(tag)) {
            return new ActivityPersonalDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_personal_data is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFILE: {
          if ("layout/activity_profile_0".equals(tag)) {
            return new ActivityProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTEAMSPECIFICPROFILE: {
          if ("layout/activity_team_specific_profile_0".equals(tag)) {
            return new ActivityTeamSpecificProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_team_specific_profile is invalid. Received: " + tag);
        }
        // The item cases follow the same pattern as the activity cases above: one exact tag string
        // per layout, one binding class constructed per match.
        case  LAYOUT_ITEMBOLDACTION: {
          if ("layout/item_bold_action_0".equals(tag)) {
            return new ItemBoldActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_bold_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDATETIMERANGE: {
          if ("layout/item_date_time_range_0".equals(tag)) {
            return new ItemDateTimeRangeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_date_time_range is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDETAILEDTEXT: {
          if ("layout/item_detailed_text_0".equals(tag)) {
            return new ItemDetailedTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_detailed_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMELLIPSIZEDTEXT: {
          if ("layout/item_ellipsized_text_0".equals(tag)) {
            return new ItemEllipsizedTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_ellipsized_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEMAILENTRY: {
          if ("layout/item_email_entry_0".equals(tag)) {
            return new ItemEmailEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_email_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEXTENSIVEOPTIONSWITCH: {
          if ("layout/item_extensive_option_switch_0".equals(tag)) {
            return new ItemExtensiveOptionSwitchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_extensive_option_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHEADER: {
          if ("layout/item_header_0".equals(tag)) {
            return new ItemHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLISTMOREINFOACTION: {
          if ("layout/item_list_more_info_action_0".equals(tag)) {
            return new ItemListMoreInfoActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_list_more_info_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLISTOUTSTANDINGMOREINFOACTION: {
          if ("layout/item_list_outstanding_more_info_action_0".equals(tag)) {
            return new ItemListOutstandingMoreInfoActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_list_outstanding_more_info_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLONGTEXT: {
          if ("layout/item_long_text_0".equals(tag)) {
            return new ItemLongTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_long_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGE: {
          if ("layout/item_message_0".equals(tag)) {
            return new ItemMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMYMOBILITYPLANS: {
          if ("layout/item_my_mobility_plans_0".equals(tag)) {
            return new ItemMyMobilityPlansBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_my_mobility_plans is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNEWSLETTERCONSENT: {
          if ("layout/item_newsletter_consent_0".equals(tag)) {
            return new ItemNewsletterConsentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_newsletter_consent is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPRICINGSLOT: {
          if ("layout/item_pricing_slot_0".equals(tag)) {
            return new ItemPricingSlotBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_pricing_slot is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPROFILEFOOTER: {
          if ("layout/item_profile_footer_0".equals(tag)) {
            return new ItemProfileFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_profile_footer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPROFILEHEADER: {
          if ("layout/item_profile_header_0".equals(tag)) {
            return new ItemProfileHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_profile_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSIMPLEACTION: {
          if ("layout/item_simple_action_0".equals(tag)) {
            return new ItemSimpleActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSIMPLEBUTTON: {
          if ("layout/item_simple_button_0".equals(tag)) {
            return new ItemSimpleButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_button is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSIMPLESWITCH: {
          if ("layout/item_simple_switch_0".equals(tag)) {
            return new ItemSimpleSwitchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSIMPLETEXT: {
          if ("layout/item_simple_text_0".equals(tag)) {
            return new ItemSimpleTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSPACE: {
          if ("layout/item_space_0".equals(tag)) {
            return new ItemSpaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_space is invalid. Received: " + tag);
        }
        // Code 27 pairs with the title-subtitle layout and code 28 with the titled-space layout,
        // matching the table filled in the static block.
        case  LAYOUT_ITEMTITLESUBTITLEACTION: {
          if ("layout/item_title_subtitle_action_0".equals(tag)) {
            return new ItemTitleSubtitleActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_title_subtitle_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTITLEDSPACE: {
          if ("layout/item_titled_space_0".equals(tag)) {
            return new ItemTitledSpaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_titled_space is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVEHICLEDATA: {
          if ("layout/item_vehicle_data_0".equals(tag)) {
            return new ItemVehicleDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_vehicle_data is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVEHICLEDATAACTION: {
          if ("layout/item_vehicle_data_action_0".equals(tag)) {
            return new ItemVehicleDataActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_vehicle_data_action is invalid. Received: " + tag);
        }
        // Code 31 is the last case; a new layout's case goes after it with the next free code.
        case  LAYOUT_ITEMVEHICLEFEATURESHIGHLIGHTS: {
          if ("layout/item_vehicle_features_highlights_0".equals(tag)) {
            return new ItemVehicleFeaturesHighlightsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_vehicle_features_highlights is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is missing from the lookup, since every handled code returns
    // or throws inside the switch.
    return null;
  }

  /**
   * Form for a layout whose content spans several root views; views[0] carries the tag that is
   * checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guarding null and empty arrays first makes the views[0] read below safe from
    // NullPointerException and ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same 0-means-unknown rule as the single-view form.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected; the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Returns null for every input that gets past the tag check, including known layouts, so this
    // form never builds a binding.
    return null;
  }

  /**
   * Reverse of getDataBinder's tag check: turns a tag string into the resource id that can then go
   * through INTERNAL_LAYOUT_ID_LOOKUP.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching InnerLayoutIdLookup, so that holder class is not
    // initialized by this call.
    if (tag == null) {
      return 0;
    }
    // The first read of sKeys initializes InnerLayoutIdLookup and fills its map; later calls reuse
    // the same map.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag gives a null Integer and so returns 0; the ternary avoids unboxing null.
    // Example: "layout/item_space_0" returns R.layout.item_space, while "layout/item_space_1"
    // returns 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a bindable property id to its name; ids 0 to 2 are known.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id without an entry, so 3 or a negative id yields null.
    // Example: 1 yields "itemViewModel".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list and a new dependency mapper on every call; nothing is cached between calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper is the only dependency returned, so it is the only other mapper
    // this one names.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder whose table is filled the first time sKeys is read, which happens on the first
   * convertBrIdToString call rather than when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 3 matches the three ids put in the static block.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // Id 0 maps to "_all", id 1 to "itemViewModel" and id 2 to "viewModel"; convertBrIdToString
      // returns these strings unchanged.
      sKeys.put(0, "_all");
      sKeys.put(1, "itemViewModel");
      sKeys.put(2, "viewModel");
    }
  }

  /**
   * Nested holder for the tag-to-resource map; Java initializes it only when getLayoutId first
   * reads sKeys with a non-null tag.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Each key must be exactly the tag string that getDataBinder compares against for the same
     * layout; if the two drift apart, getLayoutId and getDataBinder disagree about which tag a
     * layout uses.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(31);

    static {
      // Each value is an R.layout id, not an internal code, so callers get a resource id that
      // getDataBinder can take directly.
      sKeys.put("layout/activity_app_settings_0", R.layout.activity_app_settings);
      sKeys.put("layout/activity_booking_details_0", R.layout.activity_booking_details);
      sKeys.put("layout/activity_personal_data_0", R.layout.activity_personal_data);
      sKeys.put("layout/activity_profile_0", R.layout.activity_profile);
      sKeys.put("layout/activity_team_specific_profile_0", R.layout.activity_team_specific_profile);
      sKeys.put("layout/item_bold_action_0", R.layout.item_bold_action);
      sKeys.put("layout/item_date_time_range_0", R.layout.item_date_time_range);
      sKeys.put("layout/item_detailed_text_0", R.layout.item_detailed_text);
      sKeys.put("layout/item_ellipsized_text_0", R.layout.item_ellipsized_text);
      sKeys.put("layout/item_email_entry_0", R.layout.item_email_entry);
      sKeys.put("layout/item_extensive_option_switch_0", R.layout.item_extensive_option_switch);
      sKeys.put("layout/item_header_0", R.layout.item_header);
      sKeys.put("layout/item_list_more_info_action_0", R.layout.item_list_more_info_action);
      sKeys.put("layout/item_list_outstanding_more_info_action_0", R.layout.item_list_outstanding_more_info_action);
      sKeys.put("layout/item_long_text_0", R.layout.item_long_text);
      sKeys.put("layout/item_message_0", R.layout.item_message);
      sKeys.put("layout/item_my_mobility_plans_0", R.layout.item_my_mobility_plans);
      sKeys.put("layout/item_newsletter_consent_0", R.layout.item_newsletter_consent);
      sKeys.put("layout/item_pricing_slot_0", R.layout.item_pricing_slot);
      sKeys.put("layout/item_profile_footer_0", R.layout.item_profile_footer);
      sKeys.put("layout/item_profile_header_0", R.layout.item_profile_header);
      sKeys.put("layout/item_simple_action_0", R.layout.item_simple_action);
      sKeys.put("layout/item_simple_button_0", R.layout.item_simple_button);
      sKeys.put("layout/item_simple_switch_0", R.layout.item_simple_switch);
      sKeys.put("layout/item_simple_text_0", R.layout.item_simple_text);
      sKeys.put("layout/item_space_0", R.layout.item_space);
      sKeys.put("layout/item_title_subtitle_action_0", R.layout.item_title_subtitle_action);
      sKeys.put("layout/item_titled_space_0", R.layout.item_titled_space);
      sKeys.put("layout/item_vehicle_data_0", R.layout.item_vehicle_data);
      sKeys.put("layout/item_vehicle_data_action_0", R.layout.item_vehicle_data_action);
      // The last of 31 entries, one per layout in INTERNAL_LAYOUT_ID_LOOKUP; a new layout needs
      // its tag added here as well.
      sKeys.put("layout/item_vehicle_features_highlights_0", R.layout.item_vehicle_features_highlights);
    }
  }
}
