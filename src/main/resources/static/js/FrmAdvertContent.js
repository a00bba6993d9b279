// The kanban content pages: the body's media nature, and the data cards of a configuration scheme.

// Shows the input that the chosen media nature uses: 0 文字 content_, 1 图片 pic_, 2 视频 video_.
function initMediaNatureChange() {
    var fields = ['content_', 'pic_', 'video_'];
    var update = function () {
        var nature = Number($('#media_nature_').val());
        fields.forEach(function (field, index) {
            $('#' + field).closest('li').toggle(index == nature);
        });
        $('#pic_span_').toggle(nature == 1);
    };
    $('#media_nature_').on('change', update);
    update();
}

// The scheme's cards can be dragged into another order, which is saved (updateDataCardSort).
function initAdvertDataCardDrag(advertNo) {
    var dragged = null;
    $('#dataCardList .dataCard').attr('draggable', 'true').on('dragstart', function () {
        dragged = this;
    }).on('dragover', function (e) {
        e.preventDefault();
    }).on('drop', function (e) {
        e.preventDefault();
        if (!dragged || dragged == this)
            return;
        if ($(dragged).index() < $(this).index())
            $(this).after(dragged);
        else
            $(this).before(dragged);
        var menus = $('#dataCardList .dataCard').map(function () {
            return $(this).data('code');
        }).get();
        callService('SvrAdvertContent.updateDataCardSort', {advert_no_: advertNo, menus_: menus.join(',')})
            .done(function (ds) {
                showMessage(ds.state == 1 ? '排序已保存' : ds.message);
            });
    });
}

var cardChose = {};

// Gives each card its tick: chose[code] 1 when the scheme has it, 2 when not.
function initCardCheckStatus(chose) {
    cardChose = chose;
    $('#dataCardList .dataCard').each(function () {
        var code = $(this).data('code');
        $('<input type="checkbox" class="cardCheck"/>').prop('checked', chose[code] == 1).prependTo($(this).find('.cardTitle'));
    });
}

// Ticking a card adds it to the scheme or takes it out (modifyDataCard), and updates the counts:
// the scheme's (total) and the current module's (moduleNum).
function initCheckUpdate(advertNo, total, moduleNum) {
    moduleNum = moduleNum || 0;
    var counter = $('<div id="checkedTotal"/>').prependTo('#form');
    var show = function () {
        counter.text('已选数据元素：' + total);
        $('.moduleList li.selected em.subjectNum').text(moduleNum);
    };
    show();
    $('#dataCardList').on('change', '.cardCheck', function () {
        var check = $(this);
        var code = check.closest('.dataCard').data('code');
        callService('SvrAdvertContent.modifyDataCard', {advert_no_: advertNo, menu_code_: code}).done(function (ds) {
            if (ds.state != 1) {
                check.prop('checked', !check.prop('checked'));
                showMessage(ds.message);
                return;
            }
            var step = check.prop('checked') ? 1 : -1;
            cardChose[code] = step > 0 ? 1 : 2;
            total += step;
            moduleNum += step;
            show();
        });
    });
}

// On a phone: the whole list of modules, to pick one.
function showMenuSelect() {
    $('.navBar .moduleList').toggleClass('open');
}
