/*
 * Drives the kuaixin edit screen: it keeps the adapter's list of content rows, answers row actions
 * from the view, and turns the finished list into a KuaixinPublishBean for preview. Each content
 * row is inserted together with a blank type-0 row after it, following one starting blank row.
 * Adapter positions run one ahead of list indexes for the header row, so moves step by two and
 * notifications add one. selectedPosition records the last row acted on and is where new images or
 * stages go. Picked media is handed to the ImageUploadQueue singleton, and onBack builds the
 * preview only once that queue is empty.
 */
package com.ralvodor.module.kuaixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.KuaixinEditBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.fragment.notification.NotificationCache;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.kuaixin.upload.ImageUploadQueue;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.PublishMultiClassSelect;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UmengUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KuaixinEditPresenterImpl implements KuaixinPreviewContract.Presenter {
    /**
     * Request codes for screens whose results return through handleActivityResult. Pick and
     * capture both carry a "selectImages" list, and edit-content carries EXTRA_CONTENT.
     */
    static final int REQUEST_PICK_IMAGES = 100;
    static final int REQUEST_CAPTURE_IMAGES = 101;
    static final int REQUEST_EDIT_CONTENT = 102;
    static final String EXTRA_CONTENT = "content";

    private final KuaixinPreviewContract.PreviewView view;
    private final KuaixinApi api;
    private KuaixinEditAdapter adapter;
    /**
     * Last list index acted on, -1 until any row is touched. It is set even when that index has no
     * item, and it is where images and stages are inserted next.
     */
    private int selectedPosition = -1;
    /**
     * Null until the template request succeeds, so stage lists and the preview can receive null
     * before then.
     */
    private KuaixinTemplateParseBean template;
    private KuaixinPublishBean publishBean;
    /**
     * Images passed in by the launching intent; start() inserts them as the first content rows.
     */
    private ArrayList<Image> selectedImages;

    /**
     * Reads the publish bean and initial images from the intent and registers this presenter with
     * the adapter through setPayloads. When a style is found for the bean's kid (parsed with 0 as
     * fallback), it sets the upload watermark from the decoded logo and the kindergarten name. It
     * calls start() itself, and calling start() again would add another blank row and reload
     * templates.
     */
    public KuaixinEditPresenterImpl(KuaixinPreviewContract.PreviewView view, Intent intent) {
        this.view = view;
        this.api = new KuaixinApi();
        publishBean = (KuaixinPublishBean) intent.getSerializableExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN);
        adapter = view.getAdapter();
        adapter.setPayloads(this);
        selectedImages = (ArrayList<Image>) intent.getSerializableExtra("selectImages");
        // A missing publish bean skips the watermark setup. start() still reads publishBean.kid, so
        // the bean must be present by then.
        if (publishBean != null) {
            int kid = StringUtils.parseInt(publishBean.kid, 0);
            KindergartenStyleBean styleBean = SkinStyleManager.getKindergartenStyleByKid(view.getContext(), kid);
            if (styleBean != null) {
                Bitmap logoBitmap = BitmapFactory.decodeFile(styleBean.timelineBrandLogoLocalPath);
                ImageUploadQueue.getInstance().setWatermark(logoBitmap, publishBean.kindergartenName);
            }
        }
        start();
    }

    /**
     * Runs in order: one blank starting row, the async template request, the intent's images, then
     * the class label. The images do not wait for the template response.
     */
    @Override
    public void start() {
        adapter.getItems().add(KuaixinEditBean.build(0, ""));
        adapter.notifyDataSetChanged();
        api.loadTemplates(adapter.getContext(), publishBean.kid, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String json) {
                template = GsonUtil.fromJson(json, KuaixinTemplateParseBean.class);
                // Only the first template is shown. A null parse or an empty list leaves the
                // template view untouched, though the field still keeps whatever was parsed.
                if (template != null && !ClickUtil.isEmpty(template.templates)) {
                    KuaixinTemplateParseBean.TemplatesBean bean = template.templates.get(0);
                    view.showTemplate(bean);
                }
            }
        });
        onImagesSelected(selectedImages);
        updateClassLabel();
    }

    /**
     * While uploads are pending nothing is built and the view switches to select mode instead.
     * Once the queue is empty, each row with a file path becomes an item from its uploaded Image,
     * and rows whose upload is not found are dropped. A row with only src becomes a "title" item,
     * and any other row is logged.
     */
    @Override
    public void onBack() {
        if (ImageUploadQueue.getInstance().isEmpty()) {
            List<KuaixinEditBean> dataSet = adapter.getItems();
            List<KuaixinEditBean.ItemBean> result = new ArrayList<>();
            int videoCount = 0, imageCount = 0;
            for (KuaixinEditBean editBean : dataSet) {
                if (editBean != null) {
                    if (!TextUtils.isEmpty(editBean.filePath)) {
                        Image image = ImageUploadQueue.getInstance().getUploadedImage(editBean.filePath);
                        if (image != null) {
                            KuaixinEditBean.ItemBean itemBean = editBean.getItemBean(image);
                            result.add(itemBean);
                            if (image.isVideo) {
                                videoCount++;
                                // The first media row of either kind supplies kuaixinImage, and
                                // only when the bean has none, so a value from an earlier call is
                                // kept.
                                if (TextUtils.isEmpty(publishBean.kuaixinImage)) {
                                    publishBean.kuaixinImage = itemBean.src;
                                }
                            } else {
                                imageCount++;
                                if (TextUtils.isEmpty(publishBean.kuaixinImage)) {
                                    publishBean.kuaixinImage = itemBean.src;
                                }
                                // Only non-video rows can set the cover. coverPicSize is width
                                // then height, so 640 and 480 give "640x480".
                                if (TextUtils.isEmpty(publishBean.cover)) {
                                    publishBean.cover = itemBean.src;
                                    publishBean.coverPicSize = String.format("%sx%s", itemBean.width, itemBean.height);
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(editBean.src)) {
                        KuaixinEditBean.ItemBean itemBean = new KuaixinEditBean.ItemBean();
                        itemBean.src = editBean.src;
                        itemBean.type = "title";
                        result.add(itemBean);
                    } else {
                        AppLogger.logError("上传失败的文件：" + editBean);
                    }
                }
            }
            publishBean.imageCount = imageCount;
            publishBean.videoCount = videoCount;
            // Content is the JSON array of the collected items in row order. Counts and content
            // are rewritten on each call.
            publishBean.content = GsonUtil.toJson(result);
            // With no image and no video the preview is not shown, even if title items were
            // collected.
            if (imageCount == 0 && videoCount == 0) {
                view.selectTemplate(R.string.kuaixin_edit_confirm_delete_last);
            } else {
                view.setupPreview(template, publishBean);
            }
        } else {
            view.changeSelectMode();
        }
    }

    @Override
    public void onChangeTemplate() {
        view.showPublishFail();
    }

    @Override
    public void onAddClick(int position) {
        Context context = view.getAdapter().getContext();
        UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_article_add));
        selectItem(position, true);
    }

    /**
     * Clears the flag on the previous selection, sets this row's flag to the given value and
     * records the position. Only onAddClick passes true, so the other actions move
     * selectedPosition while leaving the row unhighlighted. With at most one data item, a full
     * refresh replaces the single-row change notice.
     */
    private void selectItem(int position, boolean selected) {
        if (selectedPosition != -1) {
            KuaixinEditBean item = adapter.getItem(selectedPosition);
            if (item != null) {
                item.isSelected = false;
                refreshItem(selectedPosition, item);
            }
        }
        KuaixinEditBean item = adapter.getItem(position);
        if (item != null) {
            item.isSelected = selected;
            if (adapter.getDataCount() <= 1) {
                adapter.notifyDataSetChanged();
            } else {
                refreshItem(position, item);
            }
        }
        selectedPosition = position;
    }

    @Override
    public void onActivityClick(int position) {
        Context context = view.getAdapter().getContext();
        UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_article_add_exercise));
        selectItem(position, false);
        // Stages come from the loaded template; before it loads, the view receives null.
        view.showStages(template != null ? template.stages : null);
    }

    @Override
    public void onImageClick(int position) {
        Context context = view.getAdapter().getContext();
        UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_article_add_photo));
        selectItem(position, false);
        SelectedImages.clearSelected();
        view.showPrevious();
    }

    @Override
    public void onVideoClick(int position) {
        Context context = view.getAdapter().getContext();
        UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_article_add_video));
        selectItem(position, false);
        SelectedImages.clearSelected();
        view.showPublishing();
    }

    @Override
    public void onEditText(int position) {
        selectItem(position, false);
        KuaixinEditBean bean = adapter.getItem(position);
        // The bean is used without a null check, so position must index an existing item.
        view.showHtml(bean.content);
    }

    @Override
    public void onMoveUp(int position) {
        Context context = view.getAdapter().getContext();
        UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_article_site));
        selectItem(position, false);
        List<KuaixinEditBean> dataSet = adapter.getItems();
        // The step of two skips the blank row between content rows. For example, position 3 swaps
        // with index 1, while at position 1 the target would be -1 and nothing moves.
        int to = position - 2;
        if (to >= 0) {
            Collections.swap(dataSet, to, position);
            moveItem(to, position);
        }
    }

    @Override
    public void onMoveDown(int position) {
        Context context = view.getAdapter().getContext();
        UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_article_site));
        selectItem(position, false);
        List<KuaixinEditBean> dataSet = adapter.getItems();
        // Same two-step rule downwards, and the target must lie inside the list, so the last
        // content row stays where it is.
        int to = position + 2;
        if (to < dataSet.size()) {
            Collections.swap(dataSet, to, position);
            moveItem(to, position);
        }
    }

    @Override
    public void onDelete(int position) {
        Context context = view.getAdapter().getContext();
        UmengUtils.trackEventSafely(context, context.getString(R.string.event_kinder_article_delete));
        List<KuaixinEditBean> list = adapter.getItems();
        // A row is removed together with the row after it, but when it is the last list item only
        // it goes. In a five-item list, deleting index 1 removes index 2 then index 1 and notifies
        // two adapter rows starting at 2.
        int itemCount = 1;
        if (position < list.size() - 1) {
            // The later index goes first so that position still points at the row being deleted.
            list.remove(position + 1);
            itemCount++;
        }
        list.remove(position);
        removeItems(position, itemCount);
        // Refreshes the row at the deleted index, clamped to two before the new end of the list.
        refreshItem(Math.min(position, list.size() - 2), adapter.getItem(position));
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent is ignored for every request. Pick, capture and edit results are applied
        // without checking resultCode. Only the class selection from getLetterPreview, request
        // 1000, needs RESULT_OK.
        if (data != null) {
            if (requestCode == REQUEST_CAPTURE_IMAGES || requestCode == REQUEST_PICK_IMAGES) {
                ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selectImages");
                onImagesSelected(images);
            } else if (requestCode == REQUEST_EDIT_CONTENT) {
                String content = data.getStringExtra(EXTRA_CONTENT);
                // The edited text goes to the row at selectedPosition; if no item is there, the
                // text is dropped.
                KuaixinEditBean editBean = adapter.getItem(selectedPosition);
                if (editBean != null) {
                    editBean.content = content;
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
                if (publishBean != null) {
                    List<NoticeParamBean.Notice> notices = (List<NoticeParamBean.Notice>) data.getSerializableExtra("selectedClasses");
                    // A null list leaves the ids unchanged and an empty list clears them.
                    // Otherwise ids are joined with commas and the trailing comma is cut, so
                    // checkin ids 5 and 7 give "5,7". classIds and checkinIds keep the same order.
                    if (notices != null) {
                        if (notices.isEmpty()) {
                            publishBean.checkinIds = "";
                            publishBean.classIds = "";
                        } else {
                            StringBuilder classIdBuilder = new StringBuilder();
                            StringBuilder checkinIdBuilder = new StringBuilder();
                            for (NoticeParamBean.Notice notice : notices) {
                                classIdBuilder.append(notice.classId).append(",");
                                checkinIdBuilder.append(notice.checkinId).append(",");
                            }
                            publishBean.checkinIds = checkinIdBuilder.toString().substring(0, checkinIdBuilder.length() - 1);
                            publishBean.classIds = classIdBuilder.toString().substring(0, classIdBuilder.length() - 1);
                        }
                    }
                    updateClassLabel();
                }
            }
        }
    }

    /**
     * Shows the class label through view.loadUrl, using the class of the first checkin id in the
     * cached class map for the bean's kid. The choose-class prompt appears when that class is not
     * cached. With more ids the publish-to text gets the name and the count, so three ids give
     * count 3, and a single id shows the bare name. Nothing is shown when the kid has no cached
     * classes.
     */
    private void updateClassLabel() {
        if (publishBean == null || publishBean.checkinIds == null) return;
        Context context = view.getContext();
        if (context == null) return;
        String selectedKid = publishBean.kid;
        if (TextUtils.isEmpty(selectedKid)) return;
        if (!TextUtils.isEmpty(selectedKid)) {
            // An empty checkinIds splits into one empty id, so the prompt is shown unless a cached
            // class has an empty checkinid.
            String[] ids = publishBean.checkinIds.split(",");
            if (ids.length == 0) return;
            ArrayList<CheckinClassBean> classBeans = NotificationCache.getInstance().getClassMap().get(publishBean.kid);
            if (classBeans != null) {
                String selectedClass = null;
                for (CheckinClassBean classBean : classBeans) {
                    if (classBean != null && TextUtils.equals(ids[0], classBean.checkinid)) {
                        selectedClass = classBean.classname;
                        break;
                    }
                }
                view.loadUrl(selectedClass == null
                        ? context.getString(R.string.publish_in_class_choose_class_please)
                        : ids.length > 1
                        ? context.getString(R.string.publish_in_class_publish_to, selectedClass, ids.length)
                        : selectedClass);
            }
        }
    }

    @Override
    public void applyStage(KuaixinTemplateParseBean.StagesBean stage) {
        List<KuaixinEditBean> list = adapter.getItems();
        // Both rows go in at the same index with the blank one first. The stage row, type 3 with
        // the stage icon, ends up right after the selection and the blank row after it. With
        // nothing selected the index is 0.
        int index = selectedPosition + 1;
        list.add(index, KuaixinEditBean.build(0, ""));
        list.add(index, KuaixinEditBean.build(3, stage.icon));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onImagesSelected(List<Image> images) {
        if (images != null && !images.isEmpty()) {
            // With no selection images go at the data count, otherwise just after the selected
            // row. Each image adds its row (type 2 for video, 1 otherwise) plus a blank row after
            // it, and the index moves on by two, so selection 0 with two images fills indexes 1 to
            // 4. Before each insert the index is clamped to the list size.
            int position = selectedPosition == -1 ? adapter.getDataCount() : selectedPosition + 1;
            List<KuaixinEditBean> list = adapter.getItems();
            for (int i = 0; i < images.size(); i++) {
                Image image = images.get(i);
                if (position > list.size()) position = list.size();
                list.add(position, KuaixinEditBean.build(0, ""));
                list.add(position, KuaixinEditBean.build(image.isVideo ? 2 : 1, image.path));
                position += 2;
            }
            adapter.notifyDataSetChanged();
            // Uploads are queued after the rows exist, and onBack later looks up each row's file
            // path in the same queue.
            ImageUploadQueue.getInstance().addImages(images);
        }
    }

    /**
     * Opens PublishMultiClassSelect for request 1000 with the kid's cached classes, marking those
     * that match the current checkin ids as selected. It does nothing without an Activity context,
     * a kid or cached classes.
     */
    @Override
    public void getLetterPreview() {
        Context context = view.getContext();
        if (context == null || !(context instanceof Activity)) return;
        if (publishBean == null || TextUtils.isEmpty(publishBean.kid)) return;
        ArrayList<CheckinClassBean> classList = NotificationCache.getInstance().getClassMap().get(publishBean.kid);
        if (classList != null) {
            // 解析出已选班级
            ArrayList<NoticeParamBean.Notice> selectedClasses = new ArrayList<>();
            if (!TextUtils.isEmpty(publishBean.checkinIds)) {
                String[] ids = publishBean.checkinIds.split(",");
                // The outer loop over cached classes sets the order, so preselected classes follow
                // cache order, and a repeated id adds its class twice.
                for (CheckinClassBean classBean : classList) {
                    for (String id : ids) {
                        if (classBean == null || !TextUtils.equals(classBean.checkinid, id)) continue;
                        NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
                        notice.classId = classBean.classid;
                        notice.checkinId = classBean.checkinid;
                        notice.className = classBean.classname;
                        notice.selected = true;
                        selectedClasses.add(notice);
                    }
                }
            }

            Intent intent = new Intent(context, PublishMultiClassSelect.class);
            intent.putExtra("selectedClasses", selectedClasses);
            intent.putExtra("CheckinClassBeans", classList);
            intent.putExtra("classSelectType", 2);
            intent.putExtra("CheckinKid", publishBean.kid);
            intent.putExtra("autoFix", false);
            ((Activity) context).startActivityForResult(intent, 1000);
        }
    }

    private void moveItem(int from, int to) {
        // The list swap has already happened. This only tells the adapter, with both positions
        // shifted for the header row. Two moves keep the spacer between them in place.
        int low = Math.min(from, to) + 1;
        // For from 1 and to 3, low is 2 and high is 4: the row at 2 moves to 4, then the row now
        // at 3 moves to 2.
        int high = Math.max(from, to) + 1;
        adapter.notifyItemMoved(low, high);
        adapter.notifyItemMoved(high - 1, low);
    }

    /**
     * Shifts by one for the header row, like removeItems, and passes the item as the change
     * payload.
     */
    private void refreshItem(int position, KuaixinEditBean item) {
        adapter.notifyItemChanged(position + 1, item);
    }

    private void removeItems(int position, int itemCount) {
        adapter.notifyItemRangeRemoved(position + 1, itemCount);
    }
}
