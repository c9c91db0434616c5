package galdadex;

import tordetro.SAbstractWindowOCCHandler;
import tordetro.SWindowEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import prefs.SPreferences;
import prefs.SPrefs;

/** A generic implementation of a {@link SPreferences} handler for windows.
 * 
 */
public class SWindowPreferences extends SAbstractWindowOCCHandler
{
    /** The preferences instance to load/save the window position from. */
    private SPreferences iPrefs = null;
    
    /** The window whose bounds are managed by this instance. */
    private Window iWin = null;
    
    /** The last suggested best window position. */
    static Point gLastBestPosition = new Point(0, 0);
    
    /**
     * The setting if the position was set through {@link #setWindowBoundsFromPrefs(Window)}.
     */
    private boolean iPositionSet = false;
    
    /** Returns a preferences instance as reference. */
    public SPreferences getPreferences()
    {
        // Returns the shared instance assigned in _initialize, not a copy.
        return iPrefs;
    }
    
    /** Saves the position.
     * 
     * @param evt Window event.
    */
    @Override
    public void mainWindowClosing(SWindowEvent evt)
    {
        // Saving on both closing and closed keeps the bounds even if only one of the two events is
        // delivered.
        saveWindowBoundsToPrefs();
    }
        
    /** Saves the position.
     * 
     * @param evt Window event.
    */
    @Override
    public void mainWindowClosed(SWindowEvent evt)
    {
        saveWindowBoundsToPrefs();
    }

    /** Assigns position from saved window state.
     * 
     * @param evt Window event. 
     */
    @Override
    public void mainWindowOpened(SWindowEvent evt)
    {
        // The window is positioned again when it opens, after the constructor has already done so
        // once.
        setWindowBoundsFromPrefs();
    }
    
    /**
     * Returns if the window position was set through {@link #setWindowBoundsFromPrefs(Window)}.
     * 
     */
    public boolean isPositionSet()
    {
        return iPositionSet;
    }
    
    /** Loads the default user preferences and applies them to the input window. */
    private final void _initialize(Window win)
    {
        iPrefs = SPrefs.getDefaultUserPreferences();
        
        iWin = win;
        
        // Set the input window to preferences position
        setWindowBoundsFromPrefs();
    }
    
    /** Creates instance with window to guess top-level name.
     * 
     * @param win Window to use "name" property for
     */
    public SWindowPreferences(Window win)
    {
        super(win);
        _initialize(win);
        // _initialize applies the saved bounds through setWindowBoundsFromPrefs(), which sets this
        // flag. Resetting it here means isPositionSet reports only later calls, such as the one
        // from mainWindowOpened.
        iPositionSet = false;
    }
    
    /** Returns the next window position to use.
     * <p><b>Just keeps adding 15 points, wrapping to 0 at the screen edge!</b></p> 
     * @param win Current window. If <code>null</code> this
     *            method uses the bounds of the first open window.
     */
    public final static Point getBestNextWindowPosition(Window win)
    {
        Window[] wl = Window.getWindows();
        
        if (wl != null)
        {
            if (wl.length >= 1)
            {
                Rectangle wr = null;
            
                if (win != null)
                    wr = win.getBounds();
                else
                    wr = wl[0].getBounds();
                
                Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
                
                // The shared static point itself is returned, so every caller sees later moves.
                // Starting from (0,0), calls yield (15,15), (30,30) and so on.
                gLastBestPosition.x+=15;
                gLastBestPosition.y+=15;
                
                // Wraps each axis on its own once the window would pass the screen edge. On a
                // 1920-wide screen with an 800-wide window, x goes from 1110 to 1125, and
                // 1125+800=1925 exceeds 1920, so x becomes 0. With no open windows the point is
                // returned unchanged.
                if (gLastBestPosition.x + wr.width > sd.width)
                {
                    gLastBestPosition.x = 0;
                }
                
                if (gLastBestPosition.y + wr.height > sd.height)
                {
                    gLastBestPosition.y = 0;
                }
            }    
        }
        
        return gLastBestPosition;
    }
    
    /** Get a centered window position.
     * 
     * @param win Window to center.
     * @return Returns a recommended window position for the window to be centered.
     */
    public final static Point getCenteredWindowPosition(Window win)
    {
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension wd = win.getSize();
        
        // Example: a 1920x1080 screen and an 800x600 window give (560,240). A window larger than
        // the screen gets negative coordinates.
        return new Point((sd.width - wd.width) / 2, (sd.height - wd.height) / 2);
        
    }
    
    /** Returns the name of the section. */
    private static final String getAppNameForPrefs(Component w)
    {
        String n = w.getClass().getCanonicalName();
        
        // Example: a JFrame named "main" maps to "javax.swing.JFrame.main". Unnamed components
        // share the class-only section.
        if (w.getName() != null)
            n+="." + w.getName();
        
        return n;
    }
    
    /** Suggests the section name that will be used to persist the input component.
     * 
     * @param w {@link Component}.
     * @return The canonical class name, followed by "." and the component name if it has one.
     */
    public final static String suggestSectionNameForComponent(Component w)
    {
        return getAppNameForPrefs(w);
    }
    
    /** Returns current window bounds as Rectangle from preferences.
     * @param  prefs Preferences to use.
     * @param  win   Window to use.
     * @return The saved bounds for the window, moved to lie within the screen,
     *         or <code>null</code> if none found.
     */
    public final static Rectangle getWindowBoundsFromPrefs(Window win, SPreferences prefs)
    {
        // The key is the same for every window. The section name from getAppNameForPrefs keeps
        // windows apart.
        Rectangle rec = prefs.tryGetRectangle("WindowRectangle", /*default*/null, getAppNameForPrefs(win));
        
        // Make sure we stay within the screen
        if (rec != null)
        {
            Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
            
            // Left and top are clamped first, then right and bottom. A rectangle wider or taller
            // than the screen therefore ends up with a negative x or y. Example: screen 1920,
            // x=1500, width=800 gives x=1120.
            if (rec.x < 0)
                rec.x = 0;
            if (rec.y < 0)
                rec.y = 0;
            if (rec.x + rec.width > sd.width)
                rec.x = sd.width-rec.width;
            if (rec.y + rec.height > sd.height)
                rec.y = sd.height-rec.height;
        }
        
        return rec;
    }
    
    /** Returns current window bounds as {@link Rectangle} from preferences or <code>null</code> if none found.
     * 
     * @param win Window to use. 
     * @return The window rectangle from the instances preferences.
     */
    public final Rectangle getWindowBoundsFromPrefs(Window win)
    {
        return getWindowBoundsFromPrefs(win, iPrefs);
    }
    
    /** Returns the managed window's bounds as {@link Rectangle} from preferences.
     * 
     * @return The {@link Rectangle} from the saved preferences.
     */
    public final Rectangle getWindowBoundsFromPrefs()
    {
        return getWindowBoundsFromPrefs(iWin);
    }
    
    /** Saves the input windows bounds to its preferences.
     * 
     * @param win A window to save the bounds for. If the window is extended, no position will be saved.
     * @param prefs Preferences instance to save property in.
     */
    public final static void saveWindowBoundsToPrefs(Window win, SPreferences prefs)
    {
        if (win instanceof Frame)
        {
            // Maximized or iconified frames are skipped, so the last normal bounds stay saved and
            // are restored later.
            if (((Frame)win).getExtendedState() != Frame.NORMAL)
                return;
        }
        
        prefs.tryPut("WindowRectangle", win.getBounds(), getAppNameForPrefs(win));
    }
    
    /** Saves the input windows bounds to its preferences.
     * 
     * @param win A window to save the bounds for. If the window is extended, no position will be saved.
     */
    public final void saveWindowBoundsToPrefs(Window win)
    {
        saveWindowBoundsToPrefs(win, iPrefs);   
    }
    
    /** Saves the current windows bounds to its preferences.
    */
    public final void saveWindowBoundsToPrefs()
    {
        saveWindowBoundsToPrefs(iWin);
    }
    /**
     * Sets window bounds from saved bounds in preferences or finds "best free place" if none saved.
     * @param win A window to set the suggested bounds for.
     * @param prefs Preferences instance to use when loading position from.
     */
    public final static void setWindowBoundsFromPrefs(Window win, SPreferences prefs)
    {
        Rectangle r = getWindowBoundsFromPrefs(win, prefs);
        if (r != null)
            // Set the input window to preferences position
            win.setBounds(win.getGraphicsConfiguration().getBounds().intersection(r));
        else
        {
            Point p = getBestNextWindowPosition(win);
            if (p != null)
                win.setLocation(p);
        }
    }
    
    /**
     * Sets window bounds from saved bounds in preferences or finds "best free place" if none saved.
     * @param win A window to set the suggested bounds for.
     */
    public final void setWindowBoundsFromPrefs(Window win)
    {
        setWindowBoundsFromPrefs(win, iPrefs);
        iPositionSet = true;
    }
    
    /**
     * Sets window bounds from saved bounds in preferences or finds "best free place" if none saved.
     */
    public final void setWindowBoundsFromPrefs()
    {
        setWindowBoundsFromPrefs(iWin);
    }
}
