// A bill's page: its head saved by script, and the grid row last opened kept in view.

// Marks the grid row that was opened last from this page, and scrolls it into view.
function trPosition() {
    var key = 'trPosition:' + location.pathname + location.search;
    var rows = $('#grid tr');
    rows.on('click', function () {
        sessionStorage.setItem(key, rows.index(this));
    });
    var row = rows.eq(Number(sessionStorage.getItem(key)));
    if (sessionStorage.getItem(key) != null && row.length) {
        row.addClass('selected');
        row[0].scrollIntoView({block: 'center'});
    }
}

var tranChanged = false;

// Saves the head by itself every so many seconds while it has unsaved changes (0: never).
function initTran(seconds) {
    $(document).on('change', 'form :input', function () {
        tranChanged = true;
    });
    if (Number(seconds) > 0) {
        setInterval(function () {
            if (tranChanged)
                $('button[onclick^="saveTran"]').click();
        }, Number(seconds) * 1000);
    }
}

// Posts the head (the fields of the button's form) as DataSet JSON in the parameter data, and
// shows the answer's message.
function saveTran(url, button) {
    var head = {};
    $(button).closest('form').find(':input[name]').not('button').each(function () {
        head[this.name] = $(this).val();
    });
    $.post(url, {data: JSON.stringify({head: head})}, function (rm) {
        showMessage(rm.message);
        if (rm.result)
            tranChanged = false;
    }, 'json');
}
