/*
 * Binds inspection steps, each a map of string fields, to list rows showing a numbered step name
 * and the worker assigned to it. Phones show one step per row. Tablets show two steps per row, and
 * the last row holds one step when the count is odd. Tapping the assign field, or the icon beside
 * it while no name is set, opens a dialog with an autocomplete list of worker names taken from
 * persons. A pick there is written back into the step by AssignPersonItemClickListener. Tapping
 * the icon when a name is set clears the assignment and posts message 101 to the handler.
 */
package app.inspection;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class InspectionStepAdapter extends BaseAdapter {
   ArrayAdapter personNamesAdapter;
   /**
    * Each worker map is read by the keys UserName and PersonId. The list order is the order of
    * names in the drop-down.
    */
   ArrayList<HashMap<String, String>> persons;
   /**
    * Each step map is read by the keys StepName, AssignedPersonName, IsStepCompleted and
    * isEditable. The assign and clear actions write AssignedPersonName, AssignedPersonId and
    * IsAssignedNow. IsStepCompleted must hold an integer string, or Integer.parseInt throws.
    */
   ArrayList<HashMap<String, String>> steps;
   String[] personNames;
   Activity activity;
   /**
    * This handler receives what value 100 after an assignment and what value 101 after a clear.
    * For a clear, arg1 holds the step index.
    */
   Handler handler;

   public InspectionStepAdapter(Activity activity, Handler handler) {
      this.activity = activity;
      this.handler = handler;
   }

   @Override
   public final int getCount() {
      // On a tablet the row count is the step count halved and rounded up. For example, 7 steps
      // give 1 + 7 / 2 = 4 rows, and the fourth row holds step 7 alone. On a phone there is one
      // row per step.
      int count;
      if(this.activity.getResources().getBoolean(R.bool.isTablet)) {
         // tablets show two steps per row
         int size = this.steps.size();
         if(size % 2 == 0) {
            count = size / 2;
         } else {
            count = 1 + size / 2;
         }
      } else {
         count = this.steps.size();
      }

      return count;
   }

   @Override
   public final Object getItem(int position) {
      // The row position is passed straight to getStep, with no tablet pairing applied.
      return this.getStep(position);
   }

   @Override
   public final long getItemId(int position) {
      return 0L;
   }

   /**
    * This is a plain list lookup, so the index must come from the view tags and lie within 0 to
    * steps.size() - 1. An index out of range makes ArrayList throw.
    */
   public final HashMap<String, String> getStep(int position) {
      return this.steps.get(position);
   }

   final String[] getPersonNames() {
      // Builds a new array on every call, in persons order, so each dialog gets the current worker
      // list. A map without UserName leaves a null entry.
      String[] personNames = new String[this.persons.size()];
      Iterator<HashMap<String, String>> iterator = this.persons.iterator();
      int index = 0;

      while(iterator.hasNext()) {
         personNames[index] = iterator.next().get("UserName");
         ++index;
      }

      return personNames;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      final InspectionStepAdapter.ViewHolder holder;
      final View itemView;
      // Inflation and view lookups happen only for new rows. Recycled rows reuse the holder stored
      // in their tag.
      if(convertView == null) {
         LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
         itemView = inflater.inflate(R.layout.asset_inspection_list_item, parent, false);
         holder = new InspectionStepAdapter.ViewHolder();
         holder.stepNameLeft = (CustomTextViewWithFontForLabelBold)itemView.findViewById(R.id.step_name_left);
         holder.assignToLeft = (CustomTextViewWithFont)itemView.findViewById(R.id.assign_to_left);
         // The hint follows the preferred-language preference, compared case-insensitively with
         // en, fr, de and es. Any other value, including the empty default, leaves the hint blank.
         // The hint is set only when the row is first inflated.
         if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
            holder.assignToLeft.setHint("Assign To");
         } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
            holder.assignToLeft.setHint("Affecter à");
         } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
            holder.assignToLeft.setHint("Zuweisen");
         } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
            holder.assignToLeft.setHint("Asignar a");
         } else {
            holder.assignToLeft.setHint("");
         }

         holder.dropdownClearLeft = (ImageView)itemView.findViewById(R.id.img_clear_dropdown_left);
         holder.clearIconLeft = (ImageView)itemView.findViewById(R.id.img_clear_icon_left);
         // The right-column views are found only on tablets. On phones these holder fields stay
         // null, and only the tablet branches use them.
         if(this.activity.getResources().getBoolean(R.bool.isTablet)) {
            holder.stepNameRight = (CustomTextViewWithFontForLabelBold)itemView.findViewById(R.id.step_name_right);
            holder.assignToRight = (CustomTextViewWithFont)itemView.findViewById(R.id.assign_to_right);
            holder.dropdownClearRight = (ImageView)itemView.findViewById(R.id.img_clear_dropdown_right);
            holder.clearIconRight = (ImageView)itemView.findViewById(R.id.img_clear_icon_right);
         }

         itemView.setTag(holder);
      } else {
         itemView = convertView;
         holder = (InspectionStepAdapter.ViewHolder)convertView.getTag();
      }

      // On a tablet, row p covers step indices 2p and 2p+1, labelled 2p+1 and 2p+2. The first
      // branch handles the lone last step when the count is odd.
      if(this.activity.getResources().getBoolean(R.bool.isTablet)) {
         // with an odd number of steps the last row only has a left column
         if(this.steps.size() % 2 != 0 && position == this.steps.size() / 2) {
            int stepNumber = position * 2 + 1;
            HashMap step = this.getStep(stepNumber - 1);
            String assignedName = (String)step.get("AssignedPersonName");
            String stepTitle = stepNumber + ". " + (String)step.get("StepName");
            holder.stepNameLeft.setText(stepTitle);
            holder.assignToLeft.setText(assignedName);
            // The icon image depends only on whether the name is null. A caret means unassigned
            // and a close mark means assigned, so an empty string gets the close image.
            if(assignedName == null) {
               holder.clearIconLeft.setImageResource(R.drawable.ic_caret_dropdown_icon);
            } else {
               holder.clearIconLeft.setImageResource(R.drawable.ic_close_icon);
            }

            // A value of 0 means the step is still open and can be assigned. Any other integer
            // locks the field and hides both icons.
            if(Integer.parseInt((String)step.get("IsStepCompleted")) == 0) {
               holder.assignToLeft.setEnabled(true);
               holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.light_grey));
               // Exactly one icon is shown. The clear icon appears for a non-empty name, and the
               // caret appears for a null or empty one.
               if(assignedName != null && assignedName.length() > 0) {
                  holder.clearIconLeft.setVisibility(View.VISIBLE);
                  holder.dropdownClearLeft.setVisibility(View.GONE);
               } else {
                  holder.clearIconLeft.setVisibility(View.GONE);
                  holder.dropdownClearLeft.setVisibility(View.VISIBLE);
               }

               // The step index is stored on both tappable views, because the dialog's item
               // listener and the clear handler read it back from whichever view was tapped.
               holder.assignToLeft.setTag(Integer.valueOf(stepNumber - 1));
               holder.clearIconLeft.setTag(Integer.valueOf(stepNumber - 1));
            } else {
               holder.assignToLeft.setEnabled(false);
               holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
               holder.dropdownClearLeft.setVisibility(View.GONE);
               holder.clearIconLeft.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind, replacing the one the recycled view
            // carried. The dialog it builds therefore targets the step this row shows now.
            holder.assignToLeft.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View clickedView) {
                  // The dialog's adapter is filled from getPersonNames when the tap happens, not
                  // when the row is bound.
                  ArrayAdapter nameAdapter = new ArrayAdapter(InspectionStepAdapter.this.activity, R.layout.assigntodropdownitem, InspectionStepAdapter.this.getPersonNames());
                  Context context = InspectionStepAdapter.this.activity.getApplicationContext();
                  LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
                  // The popup layout is inflated with no parent, because it becomes the dialog's
                  // content view rather than a child of the list.
                  View popupView = inflater.inflate(R.layout.assign_inspection_popup, (ViewGroup)null);
                  AutoCompleteTextView personInput = (AutoCompleteTextView)popupView.findViewById(R.id.autocomplete_view);
                  // The hint and title texts each follow the same language preference as the row
                  // hint. Unknown languages get blank text.
                  if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                     personInput.setHint("Assign Asset To Worker");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                     personInput.setHint("Attribuer l\'actif au travailleur");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                     personInput.setHint("Asset dem Worker zuweisen");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                     personInput.setHint("Asignar activos al trabajador");
                  } else {
                     personInput.setHint("");
                  }

                  CustomTextViewWithFontForLabel titleView = (CustomTextViewWithFontForLabel)popupView.findViewById(R.id.title);
                  if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                     titleView.setText("Assign a worker for an inspection step");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                     titleView.setText("Affecter un travailleur à une étape d\'inspection");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                     titleView.setText("Weisen Sie einen Mitarbeiter für einen Inspektionsschritt zu");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                     titleView.setText("Asignar a un trabajador para un paso de inspección");
                  } else {
                     titleView.setText("");
                  }

                  // The names adapter feeds the autocomplete suggestions. The drop-down background
                  // is set before the dialog is shown.
                  personInput.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
                  personInput.setAdapter(nameAdapter);
                  Dialog dialog = new Dialog(InspectionStepAdapter.this.activity);
                  // FEATURE_NO_TITLE has to be requested before setContentView.
                  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  Window window = dialog.getWindow();
                  ColorDrawable background = new ColorDrawable(Color.WHITE);
                  window.setBackgroundDrawable(background);
                  dialog.setContentView(popupView);
                  // The drop-down heights are in pixels: 200 on seven-inch tablets, 400 on other
                  // tablets and 500 on phones. Tapping the field later re-sets the height through
                  // DropdownClickListener.
                  if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isSevenInchTablet)) {
                     personInput.setDropDownHeight(200);
                  } else if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isTablet)) {
                     personInput.setDropDownHeight(400);
                  } else {
                     personInput.setDropDownHeight(500);
                  }

                  // The tapped view is passed to the item listener so it can read the step index
                  // from that view's tag when a worker is picked.
                  dialog.show();
                  personInput.setOnClickListener(new DropdownClickListener(InspectionStepAdapter.this, personInput));
                  personInput.setOnItemClickListener(new AssignPersonItemClickListener(InspectionStepAdapter.this, clickedView, personInput, dialog));
               }
            });
            // If the step has no name, tapping the icon opens the same assignment dialog.
            // Otherwise the tap clears the assignment.
            holder.clearIconLeft.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View clickedView) {
                  // The index comes from the tag set during binding, not from the row position.
                  // This keeps it correct in two-column rows.
                  int stepIndex = ((Integer)clickedView.getTag()).intValue();
                  HashMap clickedStep = InspectionStepAdapter.this.getStep(stepIndex);
                  String currentName = (String)clickedStep.get("AssignedPersonName");
                  if(currentName == null) {
                     ArrayAdapter nameAdapter = new ArrayAdapter(InspectionStepAdapter.this.activity, R.layout.assigntodropdownitem, InspectionStepAdapter.this.getPersonNames());
                     Context context = InspectionStepAdapter.this.activity.getApplicationContext();
                     LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
                     View popupView = inflater.inflate(R.layout.assign_inspection_popup, (ViewGroup)null);
                     AutoCompleteTextView personInput = (AutoCompleteTextView)popupView.findViewById(R.id.autocomplete_view);
                     if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                        personInput.setHint("Assign Asset To Worker");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                        personInput.setHint("Attribuer l\'actif au travailleur");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                        personInput.setHint("Asset dem Worker zuweisen");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                        personInput.setHint("Asignar activos al trabajador");
                     } else {
                        personInput.setHint("");
                     }

                     CustomTextViewWithFontForLabel titleView = (CustomTextViewWithFontForLabel)popupView.findViewById(R.id.title);
                     if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                        titleView.setText("Assign a worker for an inspection step");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                        titleView.setText("Affecter un travailleur à une étape d\'inspection");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                        titleView.setText("Weisen Sie einen Mitarbeiter für einen Inspektionsschritt zu");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                        titleView.setText("Asignar a un trabajador para un paso de inspección");
                     } else {
                        titleView.setText("");
                     }

                     personInput.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
                     personInput.setAdapter(nameAdapter);
                     Dialog dialog = new Dialog(InspectionStepAdapter.this.activity);
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     Window window = dialog.getWindow();
                     ColorDrawable background = new ColorDrawable(Color.WHITE);
                     window.setBackgroundDrawable(background);
                     dialog.setContentView(popupView);
                     if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isSevenInchTablet)) {
                        personInput.setDropDownHeight(200);
                     } else if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isTablet)) {
                        personInput.setDropDownHeight(400);
                     } else {
                        personInput.setDropDownHeight(500);
                     }

                     dialog.show();
                     personInput.setOnClickListener(new DropdownClickListener(InspectionStepAdapter.this, personInput));
                     personInput.setOnItemClickListener(new AssignPersonItemClickListener(InspectionStepAdapter.this, clickedView, personInput, dialog));
                  } else {
                     // A clear takes effect only while the step is still open. For a completed
                     // step the tap does nothing.
                     HashMap stepToClear = InspectionStepAdapter.this.getStep(stepIndex);
                     if(Integer.parseInt((String)stepToClear.get("IsStepCompleted")) == 0) {
                        // The name is reset to null, which brings back the caret icon on the next
                        // bind. The id becomes "-1" and IsAssignedNow becomes "0".
                        stepToClear.put("AssignedPersonName", null);
                        stepToClear.put("AssignedPersonId", "-1");
                        stepToClear.put("IsAssignedNow", "0");
                        // The handler is told which step was cleared through arg1. The list is
                        // then redrawn from the updated map.
                        Message message = new Message();
                        message.what = 101;
                        message.arg1 = stepIndex;
                        InspectionStepAdapter.this.handler.sendMessage(message);
                        InspectionStepAdapter.this.notifyDataSetChanged();
                     }
                  }

               }
            });
            // The right column is removed with GONE so the lone step takes no paired space. The
            // two-column branch sets the name and field back to VISIBLE for recycled rows.
            holder.stepNameRight.setVisibility(View.GONE);
            holder.assignToRight.setVisibility(View.GONE);
            holder.dropdownClearRight.setVisibility(View.GONE);
            holder.clearIconRight.setVisibility(View.GONE);
            // This runs after the completion checks, so it overrides them. A user role below 2, or
            // isEditable equal to "false", leaves the field disabled and both icons hidden, even
            // for an open step.
            if(AssignInspectionFragment.userRole < 2) {
               holder.assignToLeft.setEnabled(false);
               holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
               holder.dropdownClearLeft.setVisibility(View.GONE);
               holder.clearIconLeft.setVisibility(View.GONE);
            } else if(((String)step.get("isEditable")).equalsIgnoreCase("false")) {
               holder.assignToLeft.setEnabled(false);
               holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
               holder.dropdownClearLeft.setVisibility(View.GONE);
               holder.clearIconLeft.setVisibility(View.GONE);
            }
         } else {
            // Row p pairs index 2p+1 on the right, labelled 2p+2, with index 2p on the left,
            // labelled 2p+1. For example, row 1 shows "3." on the left and "4." on the right.
            HashMap rightStep = this.getStep(position * 2 + 1);
            int rightStepNumber = (position + 1) * 2;
            HashMap leftStep = this.steps.get(position * 2);
            int leftStepNumber = position * 2 + 1;
            String rightAssignedName = (String)rightStep.get("AssignedPersonName");
            String rightTitle = rightStepNumber + ". " + (String)rightStep.get("StepName");
            String leftAssignedName = (String)leftStep.get("AssignedPersonName");
            String leftTitle = leftStepNumber + ". " + (String)leftStep.get("StepName");
            holder.stepNameLeft.setText(leftTitle);
            holder.assignToLeft.setText(leftAssignedName);
            // Both colours are reset to light grey first, because a recycled row may carry the
            // locked colour from a completed step.
            holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.light_grey));
            holder.assignToRight.setTextColor(this.activity.getResources().getColor(R.color.light_grey));
            holder.stepNameRight.setText(rightTitle);
            holder.assignToRight.setText(rightAssignedName);
            holder.stepNameRight.setVisibility(View.VISIBLE);
            holder.assignToRight.setVisibility(View.VISIBLE);
            // As in the single-step branch, the icon image depends only on a null name. Visibility
            // is decided separately in the checks that follow.
            if(rightAssignedName == null) {
               holder.clearIconRight.setImageResource(R.drawable.ic_caret_dropdown_icon);
            } else {
               holder.clearIconRight.setImageResource(R.drawable.ic_close_icon);
            }

            if(leftAssignedName == null) {
               holder.clearIconLeft.setImageResource(R.drawable.ic_caret_dropdown_icon);
            } else {
               holder.clearIconLeft.setImageResource(R.drawable.ic_close_icon);
            }

            // The left step's enabled state, icons, tags and listeners are all set only when the
            // step is open.
            if(Integer.parseInt((String)leftStep.get("IsStepCompleted")) == 0) {
               holder.assignToLeft.setEnabled(true);
               if(leftAssignedName != null && leftAssignedName.length() > 0) {
                  holder.dropdownClearLeft.setVisibility(View.GONE);
                  holder.clearIconLeft.setVisibility(View.VISIBLE);
               } else {
                  holder.dropdownClearLeft.setVisibility(View.VISIBLE);
                  holder.clearIconLeft.setVisibility(View.GONE);
               }

               // The index stored here is leftStepNumber - 1, which is 2p. The dialog and the
               // clear handler depend on it.
               holder.assignToLeft.setTag(Integer.valueOf(leftStepNumber - 1));
               holder.clearIconLeft.setTag(Integer.valueOf(leftStepNumber - 1));
               // Tapping the left field opens the assignment dialog for the step whose index is
               // tagged on that field.
               holder.assignToLeft.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View clickedView) {
                     ArrayAdapter nameAdapter = new ArrayAdapter(InspectionStepAdapter.this.activity, R.layout.assigntodropdownitem, InspectionStepAdapter.this.getPersonNames());
                     Context context = InspectionStepAdapter.this.activity.getApplicationContext();
                     LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
                     View popupView = inflater.inflate(R.layout.assign_inspection_popup, (ViewGroup)null);
                     AutoCompleteTextView personInput = (AutoCompleteTextView)popupView.findViewById(R.id.autocomplete_view);
                     if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                        personInput.setHint("Assign Asset To Worker");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                        personInput.setHint("Attribuer l\'actif au travailleur");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                        personInput.setHint("Asset dem Worker zuweisen");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                        personInput.setHint("Asignar activos al trabajador");
                     } else {
                        personInput.setHint("");
                     }

                     CustomTextViewWithFontForLabel titleView = (CustomTextViewWithFontForLabel)popupView.findViewById(R.id.title);
                     if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                        titleView.setText("Assign a worker for an inspection step");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                        titleView.setText("Affecter un travailleur à une étape d\'inspection");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                        titleView.setText("Weisen Sie einen Mitarbeiter für einen Inspektionsschritt zu");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                        titleView.setText("Asignar a un trabajador para un paso de inspección");
                     } else {
                        titleView.setText("");
                     }

                     personInput.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
                     personInput.setAdapter(nameAdapter);
                     Dialog dialog = new Dialog(InspectionStepAdapter.this.activity);
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     Window window = dialog.getWindow();
                     ColorDrawable background = new ColorDrawable(Color.WHITE);
                     window.setBackgroundDrawable(background);
                     dialog.setContentView(popupView);
                     if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isSevenInchTablet)) {
                        personInput.setDropDownHeight(200);
                     } else if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isTablet)) {
                        personInput.setDropDownHeight(400);
                     } else {
                        personInput.setDropDownHeight(500);
                     }

                     dialog.show();
                     personInput.setOnClickListener(new DropdownClickListener(InspectionStepAdapter.this, personInput));
                     personInput.setOnItemClickListener(new AssignPersonItemClickListener(InspectionStepAdapter.this, clickedView, personInput, dialog));
                  }
               });
               // The left clear icon either opens the dialog when no name is set, or clears the
               // assignment of the tagged step.
               holder.clearIconLeft.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View clickedView) {
                     int stepIndex = ((Integer)clickedView.getTag()).intValue();
                     HashMap clickedStep = InspectionStepAdapter.this.getStep(stepIndex);
                     String currentName = (String)clickedStep.get("AssignedPersonName");
                     if(currentName == null) {
                        ArrayAdapter nameAdapter = new ArrayAdapter(InspectionStepAdapter.this.activity, R.layout.assigntodropdownitem, InspectionStepAdapter.this.getPersonNames());
                        Context context = InspectionStepAdapter.this.activity.getApplicationContext();
                        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
                        View popupView = inflater.inflate(R.layout.assign_inspection_popup, (ViewGroup)null);
                        AutoCompleteTextView personInput = (AutoCompleteTextView)popupView.findViewById(R.id.autocomplete_view);
                        if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                           personInput.setHint("Assign Asset To Worker");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                           personInput.setHint("Attribuer l\'actif au travailleur");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                           personInput.setHint("Asset dem Worker zuweisen");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                           personInput.setHint("Asignar activos al trabajador");
                        } else {
                           personInput.setHint("");
                        }

                        CustomTextViewWithFontForLabel titleView = (CustomTextViewWithFontForLabel)popupView.findViewById(R.id.title);
                        if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                           titleView.setText("Assign a worker for an inspection step");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                           titleView.setText("Affecter un travailleur à une étape d\'inspection");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                           titleView.setText("Weisen Sie einen Mitarbeiter für einen Inspektionsschritt zu");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                           titleView.setText("Asignar a un trabajador para un paso de inspección");
                        } else {
                           titleView.setText("");
                        }

                        personInput.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
                        personInput.setAdapter(nameAdapter);
                        Dialog dialog = new Dialog(InspectionStepAdapter.this.activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Window window = dialog.getWindow();
                        ColorDrawable background = new ColorDrawable(Color.WHITE);
                        window.setBackgroundDrawable(background);
                        dialog.setContentView(popupView);
                        if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isSevenInchTablet)) {
                           personInput.setDropDownHeight(200);
                        } else if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isTablet)) {
                           personInput.setDropDownHeight(400);
                        } else {
                           personInput.setDropDownHeight(500);
                        }

                        dialog.show();
                        personInput.setOnClickListener(new DropdownClickListener(InspectionStepAdapter.this, personInput));
                        personInput.setOnItemClickListener(new AssignPersonItemClickListener(InspectionStepAdapter.this, clickedView, personInput, dialog));
                     } else {
                        // The step is read again by index and its completion is rechecked at tap
                        // time, since the map may have changed since binding.
                        HashMap stepToClear = InspectionStepAdapter.this.getStep(stepIndex);
                        if(Integer.parseInt((String)stepToClear.get("IsStepCompleted")) == 0) {
                           stepToClear.put("AssignedPersonName", null);
                           stepToClear.put("AssignedPersonId", "-1");
                           stepToClear.put("IsAssignedNow", "0");
                           Message message = new Message();
                           message.what = 101;
                           message.arg1 = stepIndex;
                           // The handler message and the redraw follow the same order as in the
                           // other clear handlers. The map is changed first, then 101 is sent with
                           // the index, then the list refreshes.
                           InspectionStepAdapter.this.handler.sendMessage(message);
                           InspectionStepAdapter.this.notifyDataSetChanged();
                        }
                     }

                  }
               });
            } else {
               // A completed left step gets a disabled field in the locked colour, with both icons
               // hidden.
               holder.assignToLeft.setEnabled(false);
               holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
               holder.dropdownClearLeft.setVisibility(View.GONE);
               holder.clearIconLeft.setVisibility(View.GONE);
            }

            // The right column mirrors the left one, except that its tags are set before the
            // enabled state. The stored index is 2p+1.
            if(Integer.parseInt((String)rightStep.get("IsStepCompleted")) == 0) {
               holder.assignToRight.setTag(Integer.valueOf(rightStepNumber - 1));
               holder.clearIconRight.setTag(Integer.valueOf(rightStepNumber - 1));
               holder.assignToRight.setEnabled(true);
               if(rightAssignedName != null && rightAssignedName.length() > 0) {
                  holder.dropdownClearRight.setVisibility(View.GONE);
                  holder.clearIconRight.setVisibility(View.VISIBLE);
               } else {
                  holder.dropdownClearRight.setVisibility(View.VISIBLE);
                  holder.clearIconRight.setVisibility(View.GONE);
               }

               // This is the right-column clear handler. It uses the tag on the right icon, so it
               // acts on index 2p+1.
               holder.clearIconRight.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View clickedView) {
                     int stepIndex = ((Integer)clickedView.getTag()).intValue();
                     HashMap clickedStep = InspectionStepAdapter.this.getStep(stepIndex);
                     String currentName = (String)clickedStep.get("AssignedPersonName");
                     if(currentName == null) {
                        ArrayAdapter nameAdapter = new ArrayAdapter(InspectionStepAdapter.this.activity, R.layout.assigntodropdownitem, InspectionStepAdapter.this.getPersonNames());
                        Context context = InspectionStepAdapter.this.activity.getApplicationContext();
                        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
                        View popupView = inflater.inflate(R.layout.assign_inspection_popup, (ViewGroup)null);
                        AutoCompleteTextView personInput = (AutoCompleteTextView)popupView.findViewById(R.id.autocomplete_view);
                        if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                           personInput.setHint("Assign Asset To Worker");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                           personInput.setHint("Attribuer l\'actif au travailleur");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                           personInput.setHint("Asset dem Worker zuweisen");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                           personInput.setHint("Asignar activos al trabajador");
                        } else {
                           personInput.setHint("");
                        }

                        CustomTextViewWithFontForLabel titleView = (CustomTextViewWithFontForLabel)popupView.findViewById(R.id.title);
                        if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                           titleView.setText("Assign a worker for an inspection step");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                           titleView.setText("Affecter un travailleur à une étape d\'inspection");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                           titleView.setText("Weisen Sie einen Mitarbeiter für einen Inspektionsschritt zu");
                        } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                           titleView.setText("Asignar a un trabajador para un paso de inspección");
                        } else {
                           titleView.setText("");
                        }

                        personInput.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
                        personInput.setAdapter(nameAdapter);
                        Dialog dialog = new Dialog(InspectionStepAdapter.this.activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Window window = dialog.getWindow();
                        ColorDrawable background = new ColorDrawable(Color.WHITE);
                        window.setBackgroundDrawable(background);
                        dialog.setContentView(popupView);
                        if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isSevenInchTablet)) {
                           personInput.setDropDownHeight(200);
                        } else if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isTablet)) {
                           personInput.setDropDownHeight(400);
                        } else {
                           personInput.setDropDownHeight(500);
                        }

                        dialog.show();
                        personInput.setOnClickListener(new DropdownClickListener(InspectionStepAdapter.this, personInput));
                        personInput.setOnItemClickListener(new AssignPersonItemClickListener(InspectionStepAdapter.this, clickedView, personInput, dialog));
                     } else {
                        // The same open-step guard and reset values as the left handlers apply
                        // here.
                        HashMap stepToClear = InspectionStepAdapter.this.getStep(stepIndex);
                        if(Integer.parseInt((String)stepToClear.get("IsStepCompleted")) == 0) {
                           stepToClear.put("AssignedPersonName", null);
                           stepToClear.put("AssignedPersonId", "-1");
                           stepToClear.put("IsAssignedNow", "0");
                           Message message = new Message();
                           message.what = 101;
                           message.arg1 = stepIndex;
                           InspectionStepAdapter.this.handler.sendMessage(message);
                           InspectionStepAdapter.this.notifyDataSetChanged();
                        }
                     }

                  }
               });
               // The right field opens the same dialog as the left one. The item listener reads
               // the index from the right field's tag.
               holder.assignToRight.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View clickedView) {
                     ArrayAdapter nameAdapter = new ArrayAdapter(InspectionStepAdapter.this.activity, R.layout.assigntodropdownitem, InspectionStepAdapter.this.getPersonNames());
                     Context context = InspectionStepAdapter.this.activity.getApplicationContext();
                     LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
                     View popupView = inflater.inflate(R.layout.assign_inspection_popup, (ViewGroup)null);
                     AutoCompleteTextView personInput = (AutoCompleteTextView)popupView.findViewById(R.id.autocomplete_view);
                     if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                        personInput.setHint("Assign Asset To Worker");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                        personInput.setHint("Attribuer l\'actif au travailleur");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                        personInput.setHint("Asset dem Worker zuweisen");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                        personInput.setHint("Asignar activos al trabajador");
                     } else {
                        personInput.setHint("");
                     }

                     CustomTextViewWithFontForLabel titleView = (CustomTextViewWithFontForLabel)popupView.findViewById(R.id.title);
                     if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                        titleView.setText("Assign a worker for an inspection step");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                        titleView.setText("Affecter un travailleur à une étape d\'inspection");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                        titleView.setText("Weisen Sie einen Mitarbeiter für einen Inspektionsschritt zu");
                     } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                        titleView.setText("Asignar a un trabajador para un paso de inspección");
                     } else {
                        titleView.setText("");
                     }

                     personInput.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
                     personInput.setAdapter(nameAdapter);
                     Dialog dialog = new Dialog(InspectionStepAdapter.this.activity);
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     Window window = dialog.getWindow();
                     ColorDrawable background = new ColorDrawable(Color.WHITE);
                     window.setBackgroundDrawable(background);
                     dialog.setContentView(popupView);
                     if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isSevenInchTablet)) {
                        personInput.setDropDownHeight(200);
                     } else if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isTablet)) {
                        personInput.setDropDownHeight(400);
                     } else {
                        personInput.setDropDownHeight(500);
                     }

                     dialog.show();
                     personInput.setOnClickListener(new DropdownClickListener(InspectionStepAdapter.this, personInput));
                     personInput.setOnItemClickListener(new AssignPersonItemClickListener(InspectionStepAdapter.this, clickedView, personInput, dialog));
                  }
               });
            } else {
               // A completed right step is locked the same way as a completed left step.
               holder.assignToRight.setEnabled(false);
               holder.assignToRight.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
               holder.dropdownClearRight.setVisibility(View.GONE);
               holder.clearIconRight.setVisibility(View.GONE);
            }

            // A user role below 2 locks both columns, whatever their completion or isEditable
            // state.
            if(AssignInspectionFragment.userRole < 2) {
               holder.assignToLeft.setEnabled(false);
               holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
               holder.dropdownClearLeft.setVisibility(View.GONE);
               holder.clearIconLeft.setVisibility(View.GONE);
               holder.assignToRight.setEnabled(false);
               holder.assignToRight.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
               holder.dropdownClearRight.setVisibility(View.GONE);
               holder.clearIconRight.setVisibility(View.GONE);
            } else {
               // For other roles, each column is locked separately when its own step has
               // isEditable equal to "false".
               if(((String)leftStep.get("isEditable")).equalsIgnoreCase("false")) {
                  holder.assignToLeft.setEnabled(false);
                  holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
                  holder.dropdownClearLeft.setVisibility(View.GONE);
                  holder.clearIconLeft.setVisibility(View.GONE);
               }

               if(((String)rightStep.get("isEditable")).equalsIgnoreCase("false")) {
                  holder.assignToRight.setEnabled(false);
                  holder.assignToRight.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
                  holder.dropdownClearRight.setVisibility(View.GONE);
                  holder.clearIconRight.setVisibility(View.GONE);
               }
            }
         }
      } else {
         // On a phone each row is one step. Row p shows index p with the label p+1.
         HashMap step = this.getStep(position);
         int stepNumber = position + 1;
         String assignedName = (String)step.get("AssignedPersonName");
         String stepTitle = stepNumber + ". " + (String)step.get("StepName");
         holder.stepNameLeft.setText(stepTitle);
         holder.assignToLeft.setText(assignedName);
         holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.light_grey));
         // The open or completed handling matches the tablet branches. The field is enabled and
         // tagged only when IsStepCompleted is 0.
         if(Integer.parseInt((String)step.get("IsStepCompleted")) == 0) {
            holder.assignToLeft.setEnabled(true);
            holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.light_grey));
            if(assignedName != null && assignedName.length() > 0) {
               holder.clearIconLeft.setVisibility(View.VISIBLE);
               holder.dropdownClearLeft.setVisibility(View.GONE);
            } else {
               holder.clearIconLeft.setVisibility(View.GONE);
               holder.dropdownClearLeft.setVisibility(View.VISIBLE);
            }

            // Both tags hold the step index, which the dialog listener and the clear handler read
            // back.
            holder.assignToLeft.setTag(Integer.valueOf(stepNumber - 1));
            holder.clearIconLeft.setTag(Integer.valueOf(stepNumber - 1));
         } else {
            holder.assignToLeft.setEnabled(false);
            holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
            holder.dropdownClearLeft.setVisibility(View.GONE);
            holder.clearIconLeft.setVisibility(View.GONE);
         }

         // This listener is attached whether or not the step is completed. The disabled state set
         // above is what stops a locked field from responding.
         holder.assignToLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
               ArrayAdapter nameAdapter = new ArrayAdapter(InspectionStepAdapter.this.activity, R.layout.assigntodropdownitem, InspectionStepAdapter.this.getPersonNames());
               Context context = InspectionStepAdapter.this.activity.getApplicationContext();
               LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
               View popupView = inflater.inflate(R.layout.assign_inspection_popup, (ViewGroup)null);
               AutoCompleteTextView personInput = (AutoCompleteTextView)popupView.findViewById(R.id.autocomplete_view);
               if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                  personInput.setHint("Assign Asset To Worker");
               } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                  personInput.setHint("Attribuer l\'actif au travailleur");
               } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                  personInput.setHint("Asset dem Worker zuweisen");
               } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                  personInput.setHint("Asignar activos al trabajador");
               } else {
                  personInput.setHint("");
               }

               CustomTextViewWithFontForLabel titleView = (CustomTextViewWithFontForLabel)popupView.findViewById(R.id.title);
               if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                  titleView.setText("Assign a worker for an inspection step");
               } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                  titleView.setText("Affecter un travailleur à une étape d\'inspection");
               } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                  titleView.setText("Weisen Sie einen Mitarbeiter für einen Inspektionsschritt zu");
               } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                  titleView.setText("Asignar a un trabajador para un paso de inspección");
               } else {
                  titleView.setText("");
               }

               personInput.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
               personInput.setAdapter(nameAdapter);
               Dialog dialog = new Dialog(InspectionStepAdapter.this.activity);
               dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
               Window window = dialog.getWindow();
               ColorDrawable background = new ColorDrawable(Color.WHITE);
               window.setBackgroundDrawable(background);
               dialog.setContentView(popupView);
               if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isSevenInchTablet)) {
                  personInput.setDropDownHeight(200);
               } else if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isTablet)) {
                  personInput.setDropDownHeight(400);
               } else {
                  personInput.setDropDownHeight(500);
               }

               dialog.show();
               personInput.setOnClickListener(new DropdownClickListener(InspectionStepAdapter.this, personInput));
               personInput.setOnItemClickListener(new AssignPersonItemClickListener(InspectionStepAdapter.this, clickedView, personInput, dialog));
            }
         });
         // Here an empty name, not a null one, is what opens the dialog. Any other name clears the
         // assignment if the step is still open.
         holder.clearIconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
               int stepIndex = ((Integer)clickedView.getTag()).intValue();
               // The name is read from the step at the tagged index.
               String currentName = (String)InspectionStepAdapter.this.getStep(stepIndex).get("AssignedPersonName");
               if(currentName.length() == 0) {
                  ArrayAdapter nameAdapter = new ArrayAdapter(InspectionStepAdapter.this.activity, R.layout.assigntodropdownitem, InspectionStepAdapter.this.getPersonNames());
                  Context context = InspectionStepAdapter.this.activity.getApplicationContext();
                  LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
                  View popupView = inflater.inflate(R.layout.assign_inspection_popup, (ViewGroup)null);
                  AutoCompleteTextView personInput = (AutoCompleteTextView)popupView.findViewById(R.id.autocomplete_view);
                  if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                     personInput.setHint("Assign Asset To Worker");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                     personInput.setHint("Attribuer l\'actif au travailleur");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                     personInput.setHint("Asset dem Worker zuweisen");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                     personInput.setHint("Asignar activos al trabajador");
                  } else {
                     personInput.setHint("");
                  }

                  CustomTextViewWithFontForLabel titleView = (CustomTextViewWithFontForLabel)popupView.findViewById(R.id.title);
                  if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                     titleView.setText("Assign a worker for an inspection step");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                     titleView.setText("Affecter un travailleur à une étape d\'inspection");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                     titleView.setText("Weisen Sie einen Mitarbeiter für einen Inspektionsschritt zu");
                  } else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                     titleView.setText("Asignar a un trabajador para un paso de inspección");
                  } else {
                     titleView.setText("");
                  }

                  personInput.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
                  personInput.setAdapter(nameAdapter);
                  Dialog dialog = new Dialog(InspectionStepAdapter.this.activity);
                  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  Window window = dialog.getWindow();
                  ColorDrawable background = new ColorDrawable(Color.WHITE);
                  window.setBackgroundDrawable(background);
                  dialog.setContentView(popupView);
                  if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isSevenInchTablet)) {
                     personInput.setDropDownHeight(200);
                  } else if(InspectionStepAdapter.this.activity.getResources().getBoolean(R.bool.isTablet)) {
                     personInput.setDropDownHeight(400);
                  } else {
                     personInput.setDropDownHeight(500);
                  }

                  dialog.show();
                  personInput.setOnClickListener(new DropdownClickListener(InspectionStepAdapter.this, personInput));
                  personInput.setOnItemClickListener(new AssignPersonItemClickListener(InspectionStepAdapter.this, clickedView, personInput, dialog));
               } else {
                  // The reset values and the 101 message match the tablet clear handlers.
                  HashMap stepToClear = InspectionStepAdapter.this.getStep(stepIndex);
                  if(Integer.parseInt((String)stepToClear.get("IsStepCompleted")) == 0) {
                     stepToClear.put("AssignedPersonName", null);
                     stepToClear.put("AssignedPersonId", "-1");
                     stepToClear.put("IsAssignedNow", "0");
                     Message message = new Message();
                     message.what = 101;
                     message.arg1 = stepIndex;
                     InspectionStepAdapter.this.handler.sendMessage(message);
                     InspectionStepAdapter.this.notifyDataSetChanged();
                  }
               }

            }
         });
         // As in the tablet branches, role and isEditable are checked last, so they override the
         // enabled state set for open steps.
         if(AssignInspectionFragment.userRole < 2) {
            holder.assignToLeft.setEnabled(false);
            holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
            holder.dropdownClearLeft.setVisibility(View.GONE);
            holder.clearIconLeft.setVisibility(View.GONE);
         } else if(((String)step.get("isEditable")).equalsIgnoreCase("false")) {
            holder.assignToLeft.setEnabled(false);
            holder.assignToLeft.setTextColor(this.activity.getResources().getColor(R.color.padding_box_color));
            holder.dropdownClearLeft.setVisibility(View.GONE);
            holder.clearIconLeft.setVisibility(View.GONE);
         }
      }

      // The same view is returned whether it was inflated or recycled. Its holder stays in the tag
      // for the next bind.
      return itemView;
   }

   /**
    * Caches the row's views so binding skips repeated lookups. The right-column fields are filled
    * only on tablets. In each column, dropdownClear is shown when no worker is set and clearIcon
    * when one is.
    */
   static final class ViewHolder {
      CustomTextViewWithFontForLabelBold stepNameLeft;
      CustomTextViewWithFont assignToLeft;
      CustomTextViewWithFontForLabelBold stepNameRight;
      CustomTextViewWithFont assignToRight;
      ImageView dropdownClearLeft;
      ImageView clearIconLeft;
      ImageView dropdownClearRight;
      ImageView clearIconRight;

      private ViewHolder() {
      }
   }
}
