/*
 * Declares the full contract of a sectioned key-value preferences store: naming, a default
 * section, key and section queries, copying and deleting sections, writing any Object value and
 * reading it back as a String or converted to boolean, int, double, float, SPair, Point, Dimension
 * or Rectangle. Most operations come as a pair of overloads, one with an explicit section argument
 * and one without. Reads, puts and deletes also come in a try form that declares no
 * SPreferencesException; try reads take a default value, while try puts and deletes return a
 * boolean. It extends SPreferencesManipulator, whose do-prefixed primitives always take the
 * section explicitly.
 */
package prefs;

import tordetro.SPair;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/**
 * Pour une accessibilité en entier, String et Object.
 * Stockage:
 * - Ini
 * - Windows Registry
 * - DataBase
 * 
 * 
 * Il est utile de faire en sorte que les exceptions puissent sortir.
 * Par conséquent:
 *  - une version complète des méthodes s'impose
 *  - une version tryTo
 *  - une version lancant une exception si le paramètre ne correspond
 *  pas à l'attendu (pour l'enveloppe des tryTo par exemple)
 * 
 */
public interface SPreferences extends SPreferencesManipulator {
  void setName(String pName) throws SPreferencesException;
  String getName();
  void setDefaultSection(String pSection) throws SPreferencesException;
  String getDefaultSection();

  boolean containsKey(String pKey) throws SPreferencesException;
  boolean containsKey(String pKey, String pSection) throws SPreferencesException;
  boolean containsSection() throws SPreferencesException;
  boolean containsSection(String pSection) throws SPreferencesException;

  List<String> keyList() throws SPreferencesException;
  List<String> keyList(String pSection) throws SPreferencesException;
  List<String> sectionList() throws SPreferencesException;
  void copySection(String pSourceSection, String pTargetSection) throws SPreferencesException;

  void delKey(String pKey) throws SPreferencesException;
  void delKey(String pKey, String pSection )throws SPreferencesException;
  void delSection(String pSection) throws SPreferencesException;
  /**
   * These try forms mirror delKey and delSection but report their outcome as a boolean and declare
   * no checked exception.
   */
  boolean tryDelKey(String pKey);
  boolean tryDelKey(String pKey, String pSection);
  boolean tryDelSection(String pSection);

  /**
   * put accepts any Object, whereas get returns a String and the manipulator's doPut takes only a
   * String value.
   */
  void put(String pKey, Object pValue) throws SPreferencesException;
  void put(String pKey, Object pValue, String pSection) throws SPreferencesException;
  boolean tryPut(String pKey, Object pValue);
  boolean tryPut(String pKey, Object pValue, String pSection);

  String get(String pKey) throws SPreferencesException;
  String get(String pKey, String pSection) throws SPreferencesException;
  /**
   * Each tryGet takes a fallback of its own return type as its second argument and declares no
   * checked exception; every typed reader below follows the same pattern.
   */
  String tryGet(String pKey, String pDefaultValue);
  String tryGet(String pKey, String pDefaultValue, String pSection);

  boolean getBoolean(String pKey) throws SPreferencesException;
  boolean getBoolean(String pKey, String pSection) throws SPreferencesException;
  boolean tryGetBoolean(String pKey, boolean pDefaultValue);
  boolean tryGetBoolean(String pKey, boolean pDefaultValue, String pSection);

  int getInt(String pKey) throws SPreferencesException;
  int getInt(String pKey, String pSection) throws SPreferencesException;
  int tryGetInt(String pKey, int pDefaultValue);
  int tryGetInt(String pKey, int pDefaultValue, String pSection);

  double getDouble(String pKey) throws SPreferencesException;
  double getDouble(String pKey, String pSection) throws SPreferencesException;
  double tryGetDouble(String pKey, double pDefaultValue);
  double tryGetDouble(String pKey, double pDefaultValue, String pSection);

  float getFloat(String pKey) throws SPreferencesException;
  float getFloat(String pKey, String pSection) throws SPreferencesException;
  float tryGetFloat(String pKey, float pDefaultValue);
  float tryGetFloat(String pKey, float pDefaultValue, String pSection);

  /**
   * The SPair, Point, Dimension and Rectangle readers keep the same four overloads as the
   * primitive readers: a throwing get, a sectioned get, and the two tryGet forms with a default.
   */
  SPair getPair(String pKey) throws SPreferencesException;
  SPair getPair(String pKey, String pSection) throws SPreferencesException;
  SPair tryGetPair(String pKey, SPair pDefaultValue);
  SPair tryGetPair(String pKey, SPair pDefaultValue, String pSection);

  Point getPoint(String pKey) throws SPreferencesException;
  Point getPoint(String pKey, String pSection) throws SPreferencesException;
  Point tryGetPoint(String pKey, Point pDefaultValue);
  Point tryGetPoint(String pKey, Point pDefaultValue, String pSection);

  Dimension getDimension(String pKey) throws SPreferencesException;
  Dimension getDimension(String pKey, String pSection) throws SPreferencesException;
  Dimension tryGetDimension(String pKey, Dimension pDefaultValue);
  Dimension tryGetDimension(String pKey, Dimension pDefaultValue, String pSection);

  Rectangle getRectangle(String pKey) throws SPreferencesException;
  Rectangle getRectangle(String pKey, String pSection) throws SPreferencesException;
  Rectangle tryGetRectangle(String pKey, Rectangle pDefaultValue);
  Rectangle tryGetRectangle(String pKey, Rectangle pDefaultValue, String pSection);
}
