/*
 * Shows a dialog for entering a longitude and a latitude, each as a non-negative value with one
 * decimal place plus an East/West or North/South direction picked from a drop-down. The
 * constructor builds four columns (longitude direction, longitude value, latitude direction,
 * latitude value), wires the step buttons and OK/Cancel, then packs, centres and shows the window.
 * The selected fields start as the constructor arguments and are overwritten only when OK parses
 * both text fields. Callers read okPressed or cancelPressed and the getters after the dialog has
 * closed.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImageButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Class provides a modal dialog for choosing longitude and latitude values
 * together with their directions
 * 
 */
public class SetLatitudeLongitudeDialog extends ModalDialog implements ItemListener {
  private static final long serialVersionUID = -6128658407598632214L;

  /**
   * The sign of a coordinate is carried by these strings, not by the number, since the step
   * buttons never go below 0; each string is both the displayed item and the value returned by the
   * direction getters.
   */
  public static final String LONGITUDE_EAST = "(+) East";
  public static final String LONGITUDE_WEST = "(-) West";
  public static final String LATITUDE_NORTH = "(+) North";
  public static final String LATITUDE_SOUTH = "(-) South";
  
  /**
   * Used both to display and to parse the text fields, so what is shown always has one fractional
   * digit. The decimal separator follows the default locale, and parsing reads a leading number
   * and ignores any trailing text, so "12.5x" gives 12.5.
   */
  private DecimalFormat decFormat = new DecimalFormat("#####0.0");
  
  private Button okB;
  private Button cancelB;
  private boolean cancelPressed;
  private boolean okPressed;

  protected Choice longitudeDirChoice = new Choice();
  protected Choice latitudeDirChoice = new Choice();

  protected TextField longitudeValue = new TextField(3);
  protected TextField latitudeValue = new TextField(3);

  /**
   * These hold the constructor values until OK succeeds; Cancel or closing the window leaves them
   * unchanged.
   */
  protected double selectedLongitude;
  protected double selectedLatitude;
  
  protected String selectedLongitudeDirection;
  protected String selectedLatitudeDirection;
  
  protected ImageButton longitudeValueUp = new ImageButton(Utils.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));
  protected ImageButton longitudeValueDown = new ImageButton(Utils.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", getClass()));
  protected ImageButton latitudeValueUp = new ImageButton(Utils.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));
  protected ImageButton latitudeValueDown = new ImageButton(Utils.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", getClass()));

  /**
   * Hidden, so it takes no space in the direction columns while keeping the same kind of vertical
   * layout as the value columns.
   */
  protected ImageButton dummyValueUpDown = new ImageButton(Utils.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));

  /**
   * Creates modal dialog with the OK and Cancel buttons
   * 
   * @param parent
   *          Reference to the parent frame above which modal dialog should be
   *          shown
   * @param title
   *          Title of the modal dialog
   * @param msg
   *          Message shown at the top of the dialog, may be null or empty
   * @param initialLongitudeDirection
   *          Initially selected longitude direction
   * @param initialLongitude
   *          Initially shown longitude value
   * @param initialLatitudeDirection
   *          Initially selected latitude direction
   * @param initialLatitude
   *          Initially shown latitude value
   * @throws ModalDialogShownException
   */
  public SetLatitudeLongitudeDialog(Frame parent, String title, String msg, 
      String initialLongitudeDirection, double initialLongitude, String initialLatitudeDirection, 
      double initialLatitude) throws ModalDialogShownException {
    super(parent, title, true);

    this.selectedLongitude = initialLongitude;
    this.selectedLatitude = initialLatitude;
    this.selectedLongitudeDirection = initialLongitudeDirection;
    this.selectedLatitudeDirection = initialLatitudeDirection;

    longitudeValue.setFont(new Font("Arial", Font.PLAIN, 22));
    latitudeValue.setFont(new Font("Arial", Font.PLAIN, 22));
    
    longitudeValue.setText(decFormat.format(initialLongitude));
    latitudeValue.setText(decFormat.format(initialLatitude));
    
    longitudeDirChoice.setFont(new Font("Arial", Font.PLAIN, 22));
    longitudeDirChoice.addItemListener(this);
    // An AWT Choice selects its first added item, so the initial direction is added first to make
    // it the default. A string equal to neither constant adds no items at all.
    if (initialLongitudeDirection.equals(LONGITUDE_EAST)) {
      longitudeDirChoice.add(LONGITUDE_EAST);
      longitudeDirChoice.add(LONGITUDE_WEST);
    }
    else if  (initialLongitudeDirection.equals(LONGITUDE_WEST)) {
      longitudeDirChoice.add(LONGITUDE_WEST);
      longitudeDirChoice.add(LONGITUDE_EAST);
    }

    latitudeDirChoice.setFont(new Font("Arial", Font.PLAIN, 22));
    latitudeDirChoice.addItemListener(this);
    // The same ordering rule as for longitude applies, using the North/South constants.
    if (initialLatitudeDirection.equals(LATITUDE_NORTH)) {
      latitudeDirChoice.add(LATITUDE_NORTH);
      latitudeDirChoice.add(LATITUDE_SOUTH);
    }
    else if (initialLatitudeDirection.equals(LATITUDE_SOUTH)) {
      latitudeDirChoice.add(LATITUDE_SOUTH);
      latitudeDirChoice.add(LATITUDE_NORTH);
    }
    
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelPressed = true;
        setVisible(false);
        dispose();
      }
    });

    setLayout(new BorderLayout());

    // A message that is null or only whitespace is left out, and no North component is added.
    if (msg != null && msg.trim().length() > 0) {
      MultiLineLabel message = new MultiLineLabel(msg);
      message.setFont(new Font("Arial", Font.PLAIN, 18));
      add("North", message);
    }
    
    dummyValueUpDown.setVisible(false);
    
    Panel panel = new Panel();
    panel.setLayout(new FlowLayout());

    Panel upDownPanel = new Panel();
    upDownPanel.setLayout(new VerticalFlowLayout(2));
    // The hidden placeholder is added around the direction Choice, so it sits in a column shaped
    // like the up/value/down columns beside it.
    upDownPanel.add(dummyValueUpDown);
    upDownPanel.add(longitudeDirChoice);    
    upDownPanel.add(dummyValueUpDown);
    panel.add(upDownPanel);
    
    upDownPanel = new Panel();
    upDownPanel.setLayout(new VerticalFlowLayout(2));
    upDownPanel.add(longitudeValueUp);
    upDownPanel.add(longitudeValue);
    upDownPanel.add(longitudeValueDown);
    panel.add(upDownPanel);
    
    upDownPanel = new Panel();
    upDownPanel.setLayout(new VerticalFlowLayout(2));
    upDownPanel.add(dummyValueUpDown);
    upDownPanel.add(latitudeDirChoice);    
    upDownPanel.add(dummyValueUpDown);
    panel.add(upDownPanel);

    upDownPanel = new Panel();
    upDownPanel.setLayout(new VerticalFlowLayout(2));
    upDownPanel.add(latitudeValueUp);
    upDownPanel.add(latitudeValue);
    upDownPanel.add(latitudeValueDown);
    panel.add(upDownPanel);

    add("Center", panel);

    panel = new Panel();
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 4));

    okB = new Button(" OK ");
    okB.setFont(new Font("Arial", Font.PLAIN, 22));
    okB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Both values are parsed before any field is updated. If either fails, nothing is taken,
        // okPressed stays false and the dialog stays open.
        try {
          // No range check is made here; typed values such as 250 or -5 are taken as parsed. Only
          // the step buttons clamp.
          double lon = decFormat.parse(longitudeValue.getText()).doubleValue();
          double lat = decFormat.parse(latitudeValue.getText()).doubleValue();
          selectedLongitude = lon;
          selectedLatitude = lat;
        }
        catch (ParseException pe) {
          // A ParseException comes only when the text does not start with a number, for example an
          // empty field.
          System.out.println("Someone has entered invalid value!!!!!!");
          pe.printStackTrace();
          return;
        }
        okPressed = true;
        // Directions are read only after both values have parsed.
        selectedLongitudeDirection = longitudeDirChoice.getSelectedItem();
        selectedLatitudeDirection = latitudeDirChoice.getSelectedItem();
        setVisible(false);
        dispose();
      }
    });
    panel.add(okB);

    cancelB = new Button(" Cancel ");
    cancelB.setFont(new Font("Arial", Font.PLAIN, 22));
    cancelB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelPressed = true;
        setVisible(false);
        dispose();
      }
    });
    panel.add(cancelB);

    add("South", panel);

    // Each press adds 0.1 and caps the value at 180, then rewrites the field through decFormat.
    // For example, 179.95 becomes 180.05, is capped to 180 and is shown as "180.0". Unparsable
    // text makes the press do nothing. The lock is the listener object itself, so each button has
    // its own lock.
    longitudeValueUp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {
          try {
            double cur = decFormat.parse(longitudeValue.getText()).doubleValue();
            cur += 0.1;
            if (cur > 180) cur = 180;
            longitudeValue.setText(decFormat.format(cur));
          }
          catch (Exception ee) {}
        }
      }
    });

    longitudeValueDown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {
          try {
            double cur = decFormat.parse(longitudeValue.getText()).doubleValue();
            cur -= 0.1;
            // The lower bound is 0, not -180, because west is chosen with the direction Choice.
            if (cur < 0) cur = 0;
            longitudeValue.setText(decFormat.format(cur));
          }
          catch (Exception ee) {}
        }
      }
    });

    // Latitude uses the same 0.1 step but is capped at 90, so 89.98 becomes 90.0.
    latitudeValueUp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {
          try {
            double cur = decFormat.parse(latitudeValue.getText()).doubleValue();
            cur += 0.1;
            if (cur > 90) cur = 90;
            latitudeValue.setText(decFormat.format(cur));
          }
          catch (Exception ee) {}
        }
      }
    });

    latitudeValueDown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (this) {
          try {
            double cur = decFormat.parse(latitudeValue.getText()).doubleValue();
            cur -= 0.1;
            // As with longitude, the floor is 0 and south is chosen with the direction Choice.
            if (cur < 0) cur = 0;
            latitudeValue.setText(decFormat.format(cur));
          }
          catch (Exception ee) {}
        }
      }
    });

    // Packing must come before centring so that the final size is known when the position is
    // computed; the window is shown only after both.
    pack();

    com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.center(this);

    setVisible(true);
  }
  
  /** @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent) */
  public void itemStateChanged(ItemEvent e) {
    // Only prints the longitude index; no field changes here, because directions are read from the
    // Choices only when OK is pressed.
    if (e.getItemSelectable() == longitudeDirChoice) {
      System.out.println("Item Listener Selected Index=" + longitudeDirChoice.getSelectedIndex());
    }
  }

  /**
   * Returns boolean value showing whether cancel button was pushed or not.
   * 
   * @return If true: cancel was pushed by user
   */
  public boolean cancelPressed() {
    return cancelPressed;
  }

  /**
   * Returns boolean value showing whether OK button was pushed or not.
   * 
   * @return If true: OK was pushed by user
   */
  public boolean okPressed() {
    return okPressed;
  }
  
  /**
   * Returns the constructor's initial longitude unless OK parsed both fields.
   */
  public double getSelectedLongitude() {
    return selectedLongitude;
  }
  
  public double getSelectedLatitude() {
    return selectedLatitude;
  }
  
  /**
   * Returns the initial direction string unless OK succeeded, in which case it is the Choice's
   * selected item.
   */
  public String getSelectedLongitudeDirection() {
    return selectedLongitudeDirection;
  }

  public String getSelectedLatitudeDirection() {
    return selectedLatitudeDirection;
  }
}
