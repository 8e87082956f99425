/*
 * Reads form fields and uploaded files from a multipart request behind the base servlet's
 * parameter and file accessors. A caller binds an instance to its servlet with init; the first
 * accessor call then builds a form handler, and later calls reuse it. If building the handler
 * raises UploadFormException, parameter reads fall back to the base servlet's plain request
 * parameters, while file accessors return null or -1. cleanup releases the handler; savePhoto and
 * saveImageWithLimit move an upload to a timestamped name under the ClientResPath setting.
 */
package unnamed;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

public class FileUploadServlet extends BaseServlet {

    /**
     * Passed to the handler; it is this instance until init binds the calling servlet.
     */
    private BaseServlet parentServlet = this;
    /**
     * Set only by init; when true the handler built is MultipartUploadHandler rather than
     * FileUploadHandler.
     */
    private boolean initialized = false;
    /**
     * Built at most once per init by initFormHandler and shared by every accessor.
     */
    FileUploadHandler formHandler = null;
    /**
     * Cleared after an UploadFormException, so the handler is not rebuilt and parameter reads use
     * the plain request.
     */
    private boolean formTypeValid = true;

    /**
     * Call this before any accessor: besides binding the parent, it clears the cached handler and
     * the form-type flag.
     */
    public void init(HttpServletRequest request, BaseServlet parent) {
        parentServlet = parent;
        initialized = true;
        formHandler = null;
        formTypeValid = true;
    }

    @SneakyThrows
    protected void initFormHandler(HttpServletRequest req) {
        // The cached handler means the request body is parsed only once.
        if (formHandler != null) {
            return;
        }
        // A form type that was already rejected fails at once without parsing again.
        if (!formTypeValid) {
            throw new UploadFormException("form type is wrong");
        }
        try {
            if (initialized) {
                formHandler = new MultipartUploadHandler(req, parentServlet);
            } else {
                formHandler = new FileUploadHandler(req, parentServlet);
            }
        } catch (UploadFormException ufe) {
            formTypeValid = false;
            logError(ufe, null);
            throw ufe;
        } catch (Exception fuex2) {
            System.out.println("File Uplaod Exception " + fuex2.getMessage());
            logError(fuex2, null);
            throw fuex2;
        }
    }

    @Override
    public boolean renameFile(String oldfile, String newFile) {
        return renameFile(new File(oldfile), new File(newFile));
    }

    @Override
    public boolean renameFile(File oldFile, File newFile) {
        try {
            return oldFile.renameTo(newFile);
        } catch (Exception exd) {
            return false;
        }
    }

    /** The base's parameter readers (getParamRaw, getIntParam, getHtmlParamRaw and their aliases) read the multipart form too. */
    @Override
    public String getParam(HttpServletRequest request, String name) { return getParameter(request, name); }

    @Override
    public String[] getParamValues(HttpServletRequest request, String name) { return getParameterValues(request, name); }

    @Override
    public String getParameter(HttpServletRequest request, String name) {
        if (isEmpty(name)) {
            return null;
        }
        // Names are trimmed before lookup, so " action " finds action.
        name = name.trim();

        try {
            initFormHandler(request);
        } catch (Exception e) {
            // Calls super.getParam rather than this.getParam, because the override above routes
            // back here; a handler failure of any other kind yields null.
            if (!formTypeValid) {
                return super.getParam(request, name);
            } else {
                return null;
            }
        }
        return this.formHandler.getParameter(name);
    }

    @Override
    public String[] getParameterValues(HttpServletRequest request, String name) {
        if (isEmpty(name)) {
            return null;
        }
        name = name.trim();

        try {
            initFormHandler(request);
        } catch (Exception e) {
            if (!formTypeValid) {
                return super.getParamValues(request, name);
            } else {
                return null;
            }
        }
        return this.formHandler.getParameterValues(name);
    }

    public boolean saveUpload(HttpServletRequest request, String uploadName, String fileToSave) {
        return saveUpload(request, uploadName, new File(fileToSave));
    }

    public boolean saveUpload(HttpServletRequest request, String uploadName, File fileToSave) {
        try {
            // A missing upload gives a null file, and the resulting NullPointerException is caught
            // and reported as false; File.renameTo can also simply return false.
            initFormHandler(request);
            File latestFile = formHandler.getFile(uploadName);
            return latestFile.renameTo(fileToSave);
        } catch (Exception fex) {
            return false;
        }
    }

    @Override
    public File getUploadedFile(HttpServletRequest request, String uploadName) {
        try {
            initFormHandler(request);
        } catch (Exception e) {
            return null;
        }
        return this.formHandler.getFile(uploadName);
    }

    @Override
    public String[] getUploadedFiles(HttpServletRequest request, String paramName) {
        try {
            initFormHandler(request);
        } catch (Exception e) {
            return null;
        }
        return this.formHandler.getFileLocations(paramName);
    }

    @Override
    public String getFileLocation(HttpServletRequest request, String paramName) {
        try {
            initFormHandler(request);
        } catch (Exception e) {
            return null;
        }
        return this.formHandler.getFileLocation(paramName);
    }

    @Override
    public long getFileSize(HttpServletRequest request, String uploadname) {
        // -1 means no upload or no handler, while an existing empty file gives 0; callers below
        // treat the two values separately.
        File uploadfile = getUploadedFile(request, uploadname);
        if (uploadfile == null) {
            return -1L;
        }
        return uploadfile.length();
    }

    @Override
    public String getFileName(HttpServletRequest request, String paramName) {
        // The handler maps the stored location back to the client's original file name.
        String longname = getFileLocation(request, paramName);
        if (longname == null) {
            return "";
        }
        return this.formHandler.getOriginalFileName(longname);
    }

    @Override
    public String getFormField(HttpServletRequest request, String fieldName) {
        return getParameter(request, fieldName);
    }

    @Override
    public void cleanup() {
        if (formHandler != null) {
            formHandler.cleanup();
        }
    }

    @Override
    public String getServletInfo() {
        return "Base Servlet for FileUploads Servlets";
    }

    @Override
    protected void processAndCleanup(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db) {
        // The handler's resources are released after the base processing has finished.
        super.processAndCleanup(request, response, db);
        cleanup();
    }

    public String savePhoto(HttpServletRequest req, UserSession userSession, boolean canExcept) {
        String largePixFName = "";
        long photosize = getFileSize(req, "Photo");
        // 100 KB limit: a larger photo is deleted, so the later move finds no file and the method
        // returns an empty name.
        long maxpixresize = 100 * 1024;
        if (photosize > 0) {
            if (photosize > maxpixresize) {
                File oversizedphoto = getUploadedFile(req, "Photo");
                if (oversizedphoto != null) {
                    deleteFile(oversizedphoto);
                }
            }
            String uploadedfile = getFileName(req, "Photo");
            // The last four characters are kept as the extension, e.g. my photo.jpg gives .jpg;
            // the new name is timestampPrefix, then a random number from 0 to 1000, then that
            // extension.
            String fileext = substringFrom(uploadedfile, lengthOf(uploadedfile) - 4);
            uploadedfile = "" + timestampPrefix() + Math.round(Math.random() * 1000) + replaceText(" ", "_", fileext);
            largePixFName = uploadedfile;
            if (!saveUpload(req, "Photo", userSession.settings.getString("ClientResPath") + "/ClientRes/" + uploadedfile)) {
                largePixFName = "";
            }
        } else if (canExcept) {
            if (photosize == -1) {
                fail("File not successfuly uploaded");
            }
            if (photosize == 0) {
                fail("File not successfuly uploaded Size 0");
            }
        }
        return largePixFName;
    }

    public String saveImage(HttpServletRequest req, UserSession session, String imgHolder, boolean canExcept) {
        // Uses a 200 KB (204800-byte) threshold.
        return saveImageWithLimit(req, session, imgHolder, 200 * 1024, canExcept);
    }

    public String saveImageWithLimit(HttpServletRequest req, UserSession userSession, String imgHolder, int maximgresize, boolean canExcept) {
        String largePixFName = "";
        long photosize = getFileSize(req, imgHolder);
        if (photosize > 0) {
            // A file over the limit is passed to resizeImage with 400 by 400 before being moved
            // under /products/.
            if (photosize > maximgresize) {
                File smallphoto = getUploadedFile(req, imgHolder);
                if (smallphoto != null) {
                    resizeImage(smallphoto, 400, 400);
                }
            }
            String uploadedfile = getFileName(req, imgHolder);
            String fileext = substringFrom(uploadedfile, lengthOf(uploadedfile) - 4);
            uploadedfile = "" + timestampPrefix() + Math.round(Math.random() * 1000) + replaceText(" ", "_", fileext);
            largePixFName = uploadedfile;
            if (!saveUpload(req, imgHolder, userSession.settings.getString("ClientResPath") + "/products/" + uploadedfile)) {
                largePixFName = "";
            }
        } else if (canExcept) {
            if (photosize == -1) {
                fail("File not successfuly uploaded");
            }
            if (photosize == 0) {
                fail("File not successfuly uploaded Size 0");
            }
        }

        return largePixFName;
    }
}
