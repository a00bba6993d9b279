// The functions that every page may call.

// Submits the form of that id, telling the page which operation is asked (the parameter opera).
function submitForm(formId, opera) {
    var form = $('#' + formId);
    form.find('input[name=opera]').remove();
    $('<input type="hidden" name="opera"/>').val(opera).appendTo(form);
    form.submit();
}

// Shows a message above the page's content (none: hides it).
function showMessage(text) {
    $('#message').text(text || '').toggle(!!text);
}

function hidePhoneToolBar() {
    $('#toolbar').hide();
}

// Calls a service (Bean.function) with a head; the answer is its DataSet as JSON.
function callService(service, head) {
    return $.ajax({
        url: '../services/' + service, type: 'POST', contentType: 'application/json',
        data: JSON.stringify({head: head}), dataType: 'json'
    });
}

// The chooser of a 看板内容 field: lists the contents in force (SvrAdvertContent.getAdvertContentList);
// a pick sets #<field> to the content's number and #<field>_name to its name.
function showAdvertContentDialog(field) {
    $('#advertContentDialog').remove();
    var dialog = $('<div id="advertContentDialog"/>').css({position: 'fixed', top: '10%', left: '10%', right: '10%',
        maxHeight: '80%', overflow: 'auto', background: '#fff', border: '1px solid #999', padding: '1em', zIndex: 1000})
        .appendTo('body');
    $('<a href="javascript:void(0)">关闭</a>').on('click', function () {
        dialog.remove();
    }).appendTo(dialog);
    var list = $('<ul/>').appendTo(dialog);
    callService('SvrAdvertContent.getAdvertContentList', {}).done(function (ds) {
        if (ds.state != 1 || ds.body.length == 0)
            list.text(ds.state != 1 ? ds.message : '没有生效中的看板内容');
        ds.body.forEach(function (row) {
            $('<a href="javascript:void(0)"/>').text(row.advert_name_ + ' (' + row.advert_no_ + ')').on('click', function () {
                $('#' + field).val(row.advert_no_);
                $('#' + field + '_name').val(row.advert_name_);
                dialog.remove();
            }).appendTo($('<li/>').appendTo(list));
        });
    });
}
