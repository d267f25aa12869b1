/*
 * Holds a file's path, name and extension, with a null extension becoming "pdf".
 */
package io.ionic.starter.Helpers;

public class FileInfo {
  public String path;
  public String extension;
  public String filename;

  public FileInfo(String path, String filename, String extension) {
    this.path = path;
    this.filename = filename;
    this.extension = (extension == null) ? "pdf" : extension;
  }
}
