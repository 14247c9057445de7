package spdt;

import guiElements.ListFrame;

import ida.interfaces.ChoiceAble;

import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Component;
import java.awt.List;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
* This class provides interface to Choice with additional
* Multiple functionality.
*
*/
public class MultipleChoice extends Choice implements ActionListener, ChoiceAble {
  /**
   * Compared by reference (==) almost everywhere. Only this constant, or the same interned
   * literal, marks the multiple-selection entry; an equal string built at runtime counts as an
   * ordinary item.
   */
  public static final String MULTIPLE = "MULTIPLE";
  /**
   * Each instance's own: the constructor taking an any string replaces it for that MultipleChoice
   * alone.
   */
  public String ANY = "Any";
  public static final String DONE = "DONE";

  protected ListFrame frame;
  protected List list;
  protected boolean anyEnabled = true;

  /** Items in the choice plus MULTIPLE. */
  protected Vector items = new Vector();

  protected Vector listeners;
  /**
   * While this is set, processItemEvent does not notify listeners. processItemEvent and
   * actionPerformed clear it again.
   */
  private boolean ignoreItemEvent;

  // Times of the last mouse enter and mouse exit events.
  // Initially both values are set to 0.
  private static long enterTime = 0;
  /**
   * Static, so every MultipleChoice shares these times.
   */
  private static long exitTime = 0;

  /**
   * Creates a multiple choice without anything.
   */
  public MultipleChoice() {
    // addItem does not recurse for MULTIPLE itself. listeners is still null here, which addItem
    // never touches.
    addItem(MULTIPLE);
    listeners = new Vector();
    // Needed so processItemEvent and processMouseEvent run even when no AWT listener is
    // registered.
    enableEvents(AWTEvent.ITEM_EVENT_MASK);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  /**
   * Creates a multiple choice with an action listener.
   */
  public MultipleChoice(ActionListener listener) {
    this();
    addActionListener(listener);
  }

  /**
   * Constructor MultipleChoice.
   * @param listener ActionListener
   * @param enumeration Enumeration of items
   */
  public MultipleChoice(ActionListener listener, Enumeration enumeration) {
    this(enumeration);
    addActionListener(listener);
  }

  /**
   * Constructor MultipleChoice.
   * @param listener An action listener.
   * @param enumeration Enumeration of items.
   * @param any The String representing ANY on the Choice.
   */
  public MultipleChoice(ActionListener listener,
    Enumeration enumeration,
    String any)
  {
    this(enumeration, any);
    addActionListener(listener);
  }

  public MultipleChoice(Enumeration enumeration) {
    // Order is ANY, the given items, then MULTIPLE last. MULTIPLE is added once ANY and at least
    // one item exist: ANY plus "a" gives size 2.
    addNoRemove(ANY);
    while (enumeration.hasMoreElements())
      addNoRemove(enumeration.nextElement().toString());
    if (items.size() > 1)
     addNoRemove(MULTIPLE);

    listeners = new Vector();

    enableEvents(AWTEvent.ITEM_EVENT_MASK);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);

  }

  /**
   * Constructor MultipleChoice.
   * @param enumeration Enumeration of items.
   * @param any The String representing ANY on the Choice.
   */
  public MultipleChoice(
    Enumeration enumeration,
    String any)
  {
    ANY = any;
    addNoRemove(ANY);
    while (enumeration.hasMoreElements())
      addNoRemove(enumeration.nextElement().toString());
    if (items.size() > 1)
     addNoRemove(MULTIPLE);

    listeners = new Vector();

    enableEvents(AWTEvent.ITEM_EVENT_MASK);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);

  }

  /**
   * Listener.
   * @param evt The ActionEvent
   */
  public void actionPerformed(ActionEvent evt) {
    // An empty list selection falls back to the first entry (ANY when built from an enumeration)
    // and notifies no one. Otherwise every listener gets a new ActionEvent with id 0 and an empty
    // command.
    ignoreItemEvent = false;

    if (list != null) {
      if (list.getSelectedItems().length == 0) {
        select(0);
        return;
      }

      Enumeration enumeration = listeners.elements();
      while (enumeration.hasMoreElements())
        ((ActionListener)enumeration.nextElement()).actionPerformed(
           new ActionEvent(this,
                           0,
                           ""));
    }
  }

  /**
   * Adds item.
   * @param str String to be added to the choice
   */
  public synchronized void add(String str) {
    addItem(str);
  }

  /**
   * Adds an action listener.
   * @param listener AtionListener
   */
  public void addActionListener(ActionListener listener) {
    listeners.addElement(listener);
  }

  /**
   * Adds an item to the choice.
   */
  public synchronized void addItem(String str) {
    // Keeps MULTIPLE last: any other item is appended, then MULTIPLE is removed and re-added. This
    // also brings MULTIPLE back after setMultiple(false). Clearing list drops the old popup
    // selection at the next syncList.
    items.addElement(str);
    super.addItem(str);
    if (str != MULTIPLE) {
      remove(MULTIPLE);
      addItem(MULTIPLE);
    }
    list = null;
  }

  /**
   * Adds an item to the choice but not to the vector that contains
   * the items of the MultipleChoice.
   */
  public synchronized void addItemNoMultiple(String str){
    // The entry goes only into the Choice, not items, so getItems and the popup list never show
    // it.
    super.addItem(str);
    if (str != MULTIPLE){
        remove(MULTIPLE);
        addItem(MULTIPLE);
    }
  }

  /**
   * Adds an item to the choice without moving MULTIPLE to the end.
   */
  public synchronized void addNoRemove(String str) {
    // Appends without touching MULTIPLE. Callers add MULTIPLE themselves afterwards.
    items.addElement(str);
    super.addItem(str);
    list = null;
  }

  protected void checkFrameDisplay(){
      // Acts only for more than 40 entries on non-Windows systems. If the popup is shown it is
      // closed; otherwise MULTIPLE is selected and the popup opened. On Windows nothing happens
      // here.
      if (items.size() > 40 && System.getProperty("os.name").indexOf("Windows") == -1) // show the multiple popup frame
   {
     if (frame != null && frame.isVisible()) {
       select(ANY);  // deselect all the lines in the list.
       frame.dispose();  // remove the popup frame
     } else
       {
	 select(MULTIPLE);
	 checkMultiple();
       }
   }
   // If Windows show the default popup

  }

  /**
   * Checks whether to put up a menu or not.
   */
  public boolean checkMultiple() {

    // Only the MULTIPLE entry, matched by reference, opens the popup. The frame is rebuilt,
    // widened to at least the choice width plus 20, and shrunk in steps of 200 until it fits the
    // screen height.
    if (super.getSelectedItem() == MULTIPLE) {
      syncList();
      frame.pack();
      frame.resize(Math.max(getSize().width+20, frame.getSize().width), frame.getSize().height);
      while (frame.getSize().height > Toolkit.getDefaultToolkit().getScreenSize().height) {
        frame.resize(Math.max(getSize().width+20, frame.getSize().width), frame.getSize().height - 200);
      }

      // Sums the offsets of every ancestor to approximate the screen position, then places the
      // popup to the right of the choice, pulled back onto the screen. Screen width 1280, x 1200
      // and frame width 300 give x 980.
      Component comp = this;
      int x = getLocation().x;
      int y = getLocation().y;
      while ((comp = comp.getParent()) != null) {
        x += comp.getLocation().x;
        y += comp.getLocation().y;
      }
      x += getSize().width;
      if (x + frame.getSize().width > Toolkit.getDefaultToolkit().getScreenSize().width)
        x = Toolkit.getDefaultToolkit().getScreenSize().width - frame.getSize().width;

      if (y + frame.getSize().height > Toolkit.getDefaultToolkit().getScreenSize().height)
        y = Toolkit.getDefaultToolkit().getScreenSize().height - frame.getSize().height;

      frame.move(x, y);
      frame.show();
      return true;
    }
    // Any other selection closes an open popup. Returning false makes processItemEvent notify
    // listeners.
    if (frame != null)
      frame.dispose();

    return false;
  }

  /**
   * Indicates whether the choices contains a String item or not.
   */
  public boolean containsItem(String item){
      int i=0;
      // Compares with equals against the Choice entries, not against items.
      while (i<this.getItemCount() && ! this.getItem(i).equals(item))
          i++;
      if (i == this.getItemCount())
          return false;
      return true;
  }

  /**
  * Returns pruned items (excludes ANY and MULTIPLE).
  * @return Vector of items Strings
  */
  public synchronized Vector getItems() {
    Vector vec = new Vector();
    Enumeration enumeration = items.elements();
    while (enumeration.hasMoreElements()) {
      String str = (String)enumeration.nextElement();
      if (!str.equals(MULTIPLE) && !str.equals(ANY))
        vec.addElement(str);
    }
    return(vec);
  }

  /**
  * If MULTIPLE is selected, it passes all the selected items in a vector.
  * If only one item is selected, it is passed as the only one element in
  * the vector.
  */
  public synchronized Vector getSelectedItems() {
    Vector vec = new Vector();
    // syncList rebuilds the list and replaces the popup frame, carrying selected rows over by
    // name. With ANY selected the result is empty.
    if (super.getSelectedItem() == MULTIPLE) {
      syncList();
      for (int i = 0; i < list.getSelectedItems().length; i++)
        vec.addElement(list.getSelectedItems()[i]);
      return(vec);
    }
    else {
      if (super.getSelectedItem() != ANY)
        vec.addElement(super.getSelectedItem());
      return(vec);
    }
  }

  /**
  * Returns unselected items.
  * @return Vector of unselected item Strings
  */
  public synchronized Vector getUnSelectedItems() {
    Vector unselected = new Vector();
    Vector selected = getSelectedItems();

    Enumeration enumeration = items.elements();
    while (enumeration.hasMoreElements()) {
      String str = (String)enumeration.nextElement();
      // With ANY selected nothing counts as selected, so every item is returned.
      if (str == ANY || str == MULTIPLE)
        continue;

      if (selected.indexOf(str) == -1)
        unselected.addElement(str);
    }
    return(unselected);
  }

  protected void processItemEvent(ItemEvent evt){
     // When MULTIPLE is chosen, checkMultiple opens the popup and returns true, so listeners are
     // told later by actionPerformed. super.processItemEvent is not called, so ItemListeners added
     // to this Choice receive nothing.
     if (!ignoreItemEvent && !checkMultiple()) {
      Enumeration enumeration = listeners.elements();
      while (enumeration.hasMoreElements())
        ((ActionListener)enumeration.nextElement()).actionPerformed(new ActionEvent(this, 0, ""));
    }

    ignoreItemEvent = false;

  }

  public void processMouseEvent(MouseEvent evt){

    // super.processMouseEvent is never called, so MouseListeners registered here get no events.
    if (evt.getID() == MouseEvent.MOUSE_ENTERED) {
      // The popup frame is open: let checkFrameDisplay close it.
      if (frame != null  && frame.isVisible()){
          // Setting enterTime 20 seconds ahead makes an exit within that time give a negative
          // difference, so closing the popup on entry does not reopen it on the next exit.
          checkFrameDisplay(); // this method checks how many items are
                               // in the list and accordingly shows the popup multiple choice frame or the regular
                               // popup menu of the Choice.
          enterTime = (new Date()).getTime() + 20000;
      }  else {
        // Recorded to be compared later with the exit time.
        enterTime =  (new Date()).getTime();
      }

   } else {
       if (evt.getID() == MouseEvent.MOUSE_EXITED) {
            exitTime = (new Date()).getTime(); // the time the mouse leaves the choice

            // Only react when the mouse stayed over the choice for more than a second.
            if (exitTime - enterTime > 1000){
              checkFrameDisplay();
            }
       }
   }
  }


  /**
   * Reconfigure the possible selections.
   * @param enumeration The new Enumeration of items.
   */
  public void reconfigure(Enumeration enumeration) {
    // list is cleared before syncList, so the old selection is discarded. Without ANY, MULTIPLE
    // needs at least two items.
    removeAll();
    if (anyEnabled)
      addNoRemove(ANY);
    while (enumeration.hasMoreElements())
      addNoRemove(enumeration.nextElement().toString());
    if (items.size() > 1)
     addNoRemove(MULTIPLE);
    list = null;
    syncList();
  }

  /**
   * The selected entry, or null when nothing is selected.
   */
  public String getSelectedItemString() {
    return getSelectedItem();
  }

  /**
   * Removes.
   * @param n 0-based index for item to be removed
   */
  public synchronized void remove(int n) {
    // An index of -1 means not found and removes nothing. The same index is used for items and the
    // Choice, so both must hold the same entries in the same order.
    if (n != -1) {
      items.removeElementAt(n);
      super.remove(n);
    }
    list = null;
  }

  /**
   * Removes.
   * @param str Item name for string.
   */
  public synchronized void remove(String str) {
    // items and the Choice are searched apart, since addItemNoMultiple and removeFromMultiple
    // change one without the other.
    if (items.removeElement(str))
      super.remove(str);
    list = null;
  }

  /**
   * Removes all action listeners.
   */
  public void removeActionListeners() {
    listeners.removeAllElements();
  }

  /**
   * Removes all.
   */
  public synchronized void removeAll() {
    super.removeAll();
    items.removeAllElements();
    list = null;
  }

  /**
   * Removes a particular entry from the MULTIPLE list.
   * @param str The name of the item.
   */
  public synchronized void removeFromMultiple(String str) {
    // Only items changes. The Choice entry stays, but the popup list, built from items, drops it
    // at the next syncList.
    items.removeElement(str);
  }

  /**
   * Selects item by index.  Will not trigger and action listener.
   * @param n 0-based item index
   */
  public synchronized void select(int n) {
    // Guards only the empty case; AWT Choice still rejects other out-of-range indices.
    if (super.getItemCount() == 0)
      return;
    super.select(n);
    if (getSelectedItem() == MULTIPLE)
      syncList();
  }

  /**
   * Selects item.  Will not trigger any listener.
   * @param str Item name.
   */
  public synchronized void select(String str) {
    // An unknown string leaves the selection as it was.
    if (containsItem(str))
        super.select(str);
    if (getSelectedItem() == MULTIPLE)
      syncList();
  }

  /**
   * Selects the items named by the vector of Strings.
   * @param strVec The selections.
   */
  public synchronized void select(Vector strVec) {
    // MULTIPLE must be selected first, because its syncList creates the list that selectInList
    // marks. Strings not in items are skipped, and an empty vector changes nothing.
    if (strVec.size() > 1) {
      selectNoEvent(MULTIPLE);
      Enumeration enumeration = strVec.elements();
      while (enumeration.hasMoreElements()) {
        String str = (String)enumeration.nextElement();
        if (items.indexOf(str) != -1)
          selectInList(str);
      }
    }
    else
      if (strVec.size() > 0 && items.indexOf((String)strVec.firstElement()) != -1)
        selectNoEvent((String)strVec.firstElement());
  }

  protected void selectInList(String itemStr) {
    if (list != null) {
      String[] strs = list.getItems();
      for (int i = 0; i < strs.length; i++)
        if (strs[i].equals(itemStr)) {
          list.select(i);
          break;
        }
    }
  }

  /**
   * Selects item without triggering event listener.
   * @param str String item.
   */
  public synchronized void selectNoEvent(String str) {
    ignoreItemEvent = true;
    if (containsItem(str))
        super.select(str);
    if (getSelectedItem() == MULTIPLE)
      syncList();
    ignoreItemEvent = false;
  }

  /**
   * Sets the any enabled condition.
   * @param theCondition The enabled condition.
   */
  public void setAny(boolean theCondition) {
    // Takes effect only at the next reconfigure; an existing ANY entry stays.
    anyEnabled = theCondition;
  }

  /**
   * Sets MULTIPLE on or off.
   * @param theCondition enable condition for multiple.
   */
  public void setMultiple(boolean theCondition) {
    // true does nothing, and a later addItem puts MULTIPLE back.
    if (!theCondition)
      remove(MULTIPLE);
  }

  /**
   * Sync the MULTIPLE list and the items.
   */
  public void syncList() {
    String[] itemNames = null;

    if (list != null)
      itemNames = list.getSelectedItems();

    // Rows equal the Choice entries minus one: ANY, three items and MULTIPLE give five entries and
    // four rows. The second argument allows multiple selection.
    list = new List(super.countItems()-1, true);

    Enumeration enumeration = items.elements();
    while (enumeration.hasMoreElements()) {
      String str = (String)enumeration.nextElement();
      if (str == ANY || str == MULTIPLE)
        continue;
      list.add(str);
    }
    // Old selections are restored by name; one no longer listed is dropped.
    if (itemNames != null)
      for (int i = 0; i < itemNames.length; i++)
        selectInList(itemNames[i]);

    if (frame != null)
       frame.dispose();

    frame = new ListFrame(list, this);
  }
}
