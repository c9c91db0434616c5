/*
 * Declares the storage primitives a backend supplies: section-explicit get, put and delete, key
 * and section listing, flush, and a dirty flag. doPut stores only String values, and the two list
 * methods declare no exception.
 */
package prefs;

import java.util.List;

public interface SPreferencesManipulator {
  void  setName(String pName) throws SPreferencesException;
  void flush() throws SPreferencesException;
  List<String> doKeyList(String pSection) ;
  List<String> doSectionList();
  String doGet(String pKey, String pSection) throws SPreferencesException;
  void doPut(String pKey, String pValue, String pSection) throws SPreferencesException;
  void doDelKey(String pKey, String pSection) throws SPreferencesException;
  void doDelSection(String pSection) throws SPreferencesException;
  boolean isDirty();
  void setDirty(boolean pDirty);
  void setDirty();
}
