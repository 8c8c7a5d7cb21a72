package com.elbelor.ebook;

/**
 * One book of the ebook servlet. Gson reads and writes it by field name, so these names are the
 * keys of the servlet's JSON: {"id":1,"title":"...","author":"...","coverPath":"...",
 * "fileName":"...","description":"...","category":"...","publishDate":"..."}. id is 0 on a book
 * that is being added.
 */
public class Book {
    public int id;
    public String title;
    public String author;
    // a full URL, or a path relative to the servlet (see BookAdapter)
    public String coverPath;
    public String fileName;
    public String description;
    public String category;
    public String publishDate;

    public Book() {

    }
}
