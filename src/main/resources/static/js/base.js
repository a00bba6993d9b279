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
